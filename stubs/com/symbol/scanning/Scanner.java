/*
 * Stand-in for the scanner maker's Scanner (com.symbol.scanning), which no registry serves, for a
 * device this machine lacks: it keeps its enabled state, config and listeners, and a read or its
 * cancel reports SCANNING or IDLE to the status listeners. Nothing here decodes a barcode.
 */
package com.symbol.scanning;

import java.util.ArrayList;
import java.util.List;

public class Scanner
{
    public interface DataListener
    {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener
    {
        void onStatus(StatusData statusData);
    }

    private boolean enabled = false;
    private ScannerConfig config = new ScannerConfig();
    private final List<DataListener> dataListeners = new ArrayList<>();
    private final List<StatusListener> statusListeners = new ArrayList<>();

    public void enable()
    {
        enabled = true;
    }

    public void disable()
    {
        enabled = false;
    }

    public boolean isEnable()
    {
        return enabled;
    }

    public ScannerConfig getConfig()
    {
        return config;
    }

    public void setConfig(ScannerConfig config)
    {
        this.config = config;
    }

    public void addDataListener(DataListener listener)
    {
        dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener)
    {
        dataListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener)
    {
        statusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener)
    {
        statusListeners.remove(listener);
    }

    public void read() throws ScannerException
    {
        report(StatusData.ScannerStates.SCANNING);
    }

    public void cancelRead() throws ScannerException
    {
        report(StatusData.ScannerStates.IDLE);
    }

    private void report(StatusData.ScannerStates state) throws ScannerException
    {
        if (!enabled)
            throw new ScannerException("Scanner is not enabled");

        for (StatusListener listener : new ArrayList<>(statusListeners))
            listener.onStatus(new StatusData(state));
    }
}
