package flex.license;

/**
 * Stand-in for the licence library's Logger: the licence library is outside code that cannot be
 * had here. It holds only what Extractor calls.
 */
public interface Logger
{
    void log( String message );
}
