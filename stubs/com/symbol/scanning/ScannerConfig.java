/*
 * Stand-in for the scanner maker's ScannerConfig (com.symbol.scanning), which no registry serves:
 * only the settings that HeronAndroid sets.
 */
package com.symbol.scanning;

/**
 * Holds decoder, feedback and laser-beam settings as plain fields; nothing here validates or
 * applies them.
 */
public class ScannerConfig
{
    public final DecoderParams decoderParams = new DecoderParams();
    public final ScanParams scanParams = new ScanParams();
    public final ReaderParams readerParams = new ReaderParams();

    public static class DecoderParams
    {
        public final I2of5 i2of5 = new I2of5();

        public static class I2of5
        {
            public int length1;
            public int length2;
            public boolean enabled;
        }
    }

    public static class ScanParams
    {
        public String decodeAudioFeedbackUri;
        public boolean decodeLEDFeedback;
    }

    public static class ReaderParams
    {
        public final ReaderSpecific readerSpecific = new ReaderSpecific();

        public static class ReaderSpecific
        {
            public final LaserSpecific laserSpecific = new LaserSpecific();

            public static class LaserSpecific
            {
                public int beamTimer;
            }
        }
    }
}
