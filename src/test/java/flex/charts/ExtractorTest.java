/*
 * Exercises Extractor.main by redirecting System.err into an in-memory buffer and asserting on
 * what it prints. Each test writes license.properties into a JUnit temporary folder, calls main
 * with path arguments, then checks the usage text, the echoed license, the output directory and
 * the refusal message.
 */
package flex.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PrintStream oldErr;
    /**
     * JUnit 4 makes a new instance for each test, so every test starts with an empty buffer.
     */
    private ByteArrayOutputStream err = new ByteArrayOutputStream();

    @Before
    public void captureErr()
    {
        oldErr = System.err;
        // Autoflush makes each println reach the buffer before the assertions read it.
        System.setErr( new PrintStream( err, true ) );
    }

    @After
    public void restoreErr()
    {
        // Without this restore, later tests and the runner would keep writing into this test's
        // buffer.
        System.setErr( oldErr );
    }

    private File licenseDir( String contents ) throws IOException
    {
        File dir = folder.newFolder( "license" );
        FileWriter writer = new FileWriter( new File( dir, "license.properties" ) );
        writer.write( contents );
        writer.close();
        return dir;
    }

    @Test
    public void wrongArgumentCountPrintsUsage() throws IOException
    {
        Extractor.main( new String[0] );
        assertTrue( err.toString().startsWith( "Usage: java -jar charting-source.jar" ) );

        // Clearing the buffer makes the second check see only the three-argument run.
        err.reset();
        Extractor.main( new String[] { "a", "b", "c" } );
        assertTrue( err.toString().startsWith( "Usage: java -jar charting-source.jar" ) );
    }

    @Test
    public void licenseIsEchoedAndRefused() throws IOException
    {
        File dir = licenseDir( "serial=1234\nproduct=charting\n" );
        File out = folder.newFolder( "out" );

        Extractor.main( new String[] { dir.getPath(), out.getPath() } );

        String printed = err.toString();
        assertTrue( printed.startsWith( "using license {" ) );
        assertTrue( printed.contains( "serial=1234" ) );
        assertTrue( printed.contains( "product=charting" ) );
        assertTrue( printed.contains( " outputing to directory " + out.getPath() ) );
        assertTrue( printed.trim().endsWith( "Invalid charting serial number." ) );
        // The refused license leaves the output directory empty.
        assertEquals( 0, out.list().length );
    }

    @Test
    public void emptyLicenseGivesNullAndIsRefused() throws IOException
    {
        File dir = licenseDir( "" );

        Extractor.main( new String[] { dir.getPath() } );

        String printed = err.toString();
        // With only one argument, the printed output directory is ".".
        assertTrue( printed.startsWith( "using license null outputing to directory ." ) );
        assertTrue( printed.trim().endsWith( "Invalid charting serial number." ) );
    }

    @Test( expected = FileNotFoundException.class )
    public void missingLicenseThrows() throws IOException
    {
        // The root folder holds no license.properties, so reading it fails.
        Extractor.main( new String[] { folder.getRoot().getPath() } );
    }
}
