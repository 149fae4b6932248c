/*
 * Checks a charting license read from a license.properties file and, if it is valid, unpacks a zip
 * archive bundled as a class resource into an output directory. main takes one or two arguments
 * and loads the properties into a map. It builds a License from that map and a Logger that prints
 * to standard error, then asks whether charting is valid. The resource bytes pass through a filter
 * that inverts them before BufferedInputStream and ZipInputStream parse the entries. If the
 * license is not valid, the License is asked again to tell an expired beta from a bad serial
 * number.
 */
package flex.charts;

import flex.license.License;
import flex.license.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Extractor 
{
    public static void main( String[] args ) throws IOException
    {
        // Zero arguments or more than two print the usage text and return without touching any
        // file.
        if( args.length < 1 || args.length > 2)
        {
            usage();
            return;
        }
        
        String outputDir = ".";
        if( args.length == 2 )
        {
            outputDir = args[1];
        }
            
        // The first argument names a directory, not the file, so "conf" becomes
        // conf/license.properties with a Unix separator; the output directory defaults to the
        // current directory ".".
        String filename = args[0] + File.separator + "license.properties";
        Logger logger = getLogger();
        
        // The properties file is loaded here for the message and loaded again below for the
        // License; a missing file throws FileNotFoundException out of main at this first read.
        System.err.println( "using license " + getLicenseMapFromFile( filename ) + 
                            " outputing to directory " + outputDir );
        
        License license = new License( getLicenseMapFromFile( filename ), logger );

        boolean isChartingValid = license.isChartingValid();
            
        if( isChartingValid )
        {
            System.err.println( "license is valid, extracting chartsSource to " + outputDir );
            
            InputStream input = null;
            BufferedOutputStream dest = null;
            
            try
            {
                // The resource name is resolved relative to this class's package, flex/charts.
                input = Extractor.class.getResourceAsStream( "src.lzh" );
                
                InputStream mangledStream = getMangledInputStream( input );
                BufferedInputStream buffer = new BufferedInputStream( mangledStream );
                
                ZipInputStream zipStream = new ZipInputStream( buffer );
                ZipEntry entry;
                while( (entry = zipStream.getNextEntry()) != null)
                {
                    String entryName = entry.getName();
                    
                    // Directory entries are only created and then skipped; a file entry can be
                    // written only if its parent directory already exists, for example from an
                    // earlier directory entry.
                    if( entry.isDirectory() == true )
                    {
                        File dir = new File( outputDir, entryName );
                        dir.mkdirs();
                        continue;
                    }
                    
                    File outFile = new File( outputDir, entryName );
                    dest = new BufferedOutputStream( new FileOutputStream( outFile ) );
                    
                    int count;
                    byte data[] = new byte[1024];
                    // Copies the current entry in 1024-byte chunks until its data is used up.
                    while( (count = zipStream.read( data )) > 0 )
                    {
                        dest.write( data, 0, count );
                    }
                    
                    // Each entry's stream is closed before the next entry opens its own; the
                    // finally block only sees the last one assigned to dest.
                    dest.close();
                }
            }
            finally
            {
                close( input );
                close( dest );
            }
        }
        else 
        {
            boolean isBetaExpired = license.isChartingBetaExpired();
            
            if( isBetaExpired )
            {
                System.err.println( "Charting beta has expired." );
            }
            else
            {
                System.err.println( "Invalid charting serial number." );
            }
        }
    }
    
    private static void close( InputStream inputStream )
    {
        // Errors on close are swallowed so cleanup in a finally block cannot replace an exception
        // already thrown.
        try { if( inputStream != null) inputStream.close(); } catch( Exception e ){}
    }
    
    private static void close( OutputStream outputStream )
    {
        try { if( outputStream != null) outputStream.close(); } catch( Exception e ){}
    }
    
    private static Map getLicenseMapFromFile( String filename ) throws IOException
    {
        Map result = null;
        InputStream input = null;
        
        try
        {
            input = new FileInputStream( filename );
	        Properties properties = new Properties();
	        properties.load( input );
	        
	        Enumeration keys = properties.propertyNames();
	        // An empty properties file leaves result null rather than an empty map, and that null
	        // is what License receives.
	        if( keys.hasMoreElements() == true )
	        {
	            result = new HashMap();
	            
	            while( keys.hasMoreElements() )
	            {
	                String key = (String)keys.nextElement();
	                result.put( key, properties.getProperty( key ) );
	            }
	        }
        }
        finally
        {
            close( input );
        }
        
        return result;
    }
    
    private static Logger getLogger()
    {
        return new Logger()
        {
            public void log( String message )
            {
                // Every message from License goes straight to standard error, alongside this
                // tool's own output.
                System.err.println( message );
            }
        };
    }
    
    /**
     * Wraps the stream so that every byte read into an array is inverted.
     */
    private static InputStream getMangledInputStream( InputStream source )
    {
        return new FilterInputStream( source )
        {
            public int read( byte b[], int off, int len ) throws IOException
            {
                // in.read may fill fewer than len bytes, or return -1 at end of stream; only the
                // bytes actually read are inverted, so 0x50 becomes 0xaf, and inverting again
                // restores 0x50.
                int result = in.read( b, off, len );
                
                if( result > 0 )
                {
                    for( int i = 0; i < result; i++ )
                    {
                        b[off + i] ^= 0xff;
                    }
                }
                
                return result;
            }
        };
    }
    
    private static void usage()
    {
        System.err.println( "Usage: java -jar charting-source.jar " +
                            "<license.properties directory> [output directory]" );
        System.err.println( "\tlicense.properties directory: the directory containing license.properties" );
        System.err.println( "\toutput directory: optional directory where the charting source will be extracted" );
    }
}
