/*
 * Stand-in for the scanner maker's ScanDataCollection (com.symbol.scanning), which no registry
 * serves: the items of one decode, handed to a Scanner's data listeners.
 */
package com.symbol.scanning;

import java.util.List;

public class ScanDataCollection
{
    public static class ScanData
    {
        private final String data;

        public ScanData(String data)
        {
            this.data = data;
        }

        public String getData()
        {
            return data;
        }
    }

    private final List<ScanData> scanData;

    public ScanDataCollection(List<ScanData> scanData)
    {
        this.scanData = scanData;
    }

    public List<ScanData> getScanData()
    {
        return scanData;
    }
}
