package flex.license;

import java.util.Map;

/**
 * Stand-in for the licence library, which is outside code that cannot be had here. It accepts no
 * serial number and issues no beta licence, so every licence is refused, whatever the properties
 * hold.
 */
public class License
{
    private Logger logger;

    // The properties are null when license.properties is empty; they are never read, since no
    // serial number is accepted.
    public License( Map properties, Logger logger )
    {
        this.logger = logger;
    }

    public boolean isChartingValid()
    {
        logger.log( "licence stand-in: no charting serial number is accepted" );
        return false;
    }

    public boolean isChartingBetaExpired()
    {
        return false;
    }
}
