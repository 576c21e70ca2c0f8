/*
 * Scans barcodes through a separate decode service reached by Android service binding, and also
 * decodes single frames locally. initScanner stores the config and listener, then either binds the
 * service or, when it is already bound, pushes the config at once; the connection callback pushes
 * the same bundle and reports 0. startScan forwards to the bound service and maps its codes
 * through toErrorCode. The service field marks a live binding: the connection sets it, while
 * binder death, disconnect and stopScan clear it.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvovan.oaf.apiv3.device.scanner.OnScannerListener;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.scanner.ScannerCfgEntity;
import com.dorvovan.oaf.apiv3.device.scanner.SymbolEnum;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

class CameraScanner2 implements Scanner
{

    private ServiceConnection connection;

    /**
     * Non-null only while a binding is live; every remote call checks it first, and startScan
     * reports -1 when it is null.
     */
    private com.dorvovan.scan.aidl.ScanService service;

    private OnScannerListener listener;

    private ScannerCfgEntity config;

    /**
     * Holds the application context weakly; if it has been collected, initScanner reports -1 and
     * stopScan leaves the binding in place.
     */
    private WeakReference<Context> context;

    private final DecodeState state;

    public CameraScanner2(Context context)
    {
        this.connection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName component, IBinder binder)
            {
                try
                {
                    // Clearing the field on process death sends later calls down their
                    // not-connected paths.
                    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient()
                    {
                        public void binderDied()
                        {
                            CameraScanner2.this.service = null;
                        }
                    };

                    CameraScanner2.this.service = com.dorvovan.scan.aidl.ScanService.Stub.asInterface(binder);
                    // The caller's custom bundle is reused, and the fixed keys below overwrite
                    // same-named entries in it.
                    Bundle output = CameraScanner2.this.config.getCustomBundle();
                    if (output == null)
                    {
                        output = new Bundle();
                    }

                    output.putBoolean("is_use_front_ccd",
                            CameraScanner2.this.config.isUsedFrontCcd());
                    output.putBoolean("is_bluk_mode", CameraScanner2.this.config.isBulkMode());
                    output.putInt("interval", CameraScanner2.this.config.getInterval());
                    output.putBoolean("is_auto_focus", CameraScanner2.this.config.isAutoFocus());
                    // The service takes the inverse flag, so isNeedPreview true is sent as isNoDsp
                    // false.
                    output.putBoolean("isNoDsp", !CameraScanner2.this.config.isNeedPreview());
                    CameraScanner2.this.service.setConfig(output);
                    // Success is reported only after setConfig returns; a RemoteException skips
                    // both this callback and the death link.
                    if (CameraScanner2.this.listener != null)
                    {
                        CameraScanner2.this.listener.onInitResult(0);
                    }
                    binder.linkToDeath(deathRecipient, 0);
                } catch (RemoteException localRemoteException)
                {
                    localRemoteException.printStackTrace();
                }
            }

            public void onServiceDisconnected(ComponentName component)
            {
                // Dropping the listener here means a later initScanner must pass a new one to hear
                // about the next connection.
                CameraScanner2.this.service = null;
                if (CameraScanner2.this.listener != null)
                {
                    CameraScanner2.this.listener.onInitResult(-1);
                }
                CameraScanner2.this.listener = null;
            }
        };

        this.context = new WeakReference<>(context.getApplicationContext());
        this.state = new DecodeState();
    }

    /** Maps a result code of the decode service to the scanner API's code. */
    private int toErrorCode(int optionInt)
    {
        int errCode = -1;
        // 0, -2 and -3 pass through unchanged, -5 becomes -2001, and -4 or any other code becomes
        // -1; for example, a service code of -7 is reported as -1.
        switch (optionInt)
        {
            case 0:
                errCode = 0;
                break;

            case -5:
                errCode = -2001;
                break;

            case -2:
                errCode = -2;
                break;

            case -3:
                errCode = -3;
                break;

            case -4:
                errCode = -1;
                break;

            default:
                errCode = -1;
        }

        return errCode;
    }

    public void closeDecoder()
    {
        if (this.state.symbols != null)
        {
            // state.symbols can be the very Set object a caller passed to decode, so clear() also
            // empties that caller's set.
            this.state.symbols.clear();
            this.state.symbols = null;
        }

        if (this.state.decoder != null)
        {
            this.state.decoder.release();
            this.state.decoder = null;
        }

        this.state.width = this.state.height = 0;
    }

    public String decode(byte[] data, int optionInt1, int optionInt2)
    {
        // A new set is built on every call, but because it equals the stored one, repeated calls
        // at the same size skip reconfiguring the decoder.
        Set<SymbolEnum> symbols = new HashSet<>(64);
        symbols.add(SymbolEnum.CODABAR);
        symbols.add(SymbolEnum.CODE39);
        symbols.add(SymbolEnum.CODE93);
        symbols.add(SymbolEnum.CODE128);
        symbols.add(SymbolEnum.PDF417);
        symbols.add(SymbolEnum.QR);
        symbols.add(SymbolEnum.DATAMATRIX);
        symbols.add(SymbolEnum.RSS);
        symbols.add(SymbolEnum.EAN8);
        symbols.add(SymbolEnum.UPCE0);
        symbols.add(SymbolEnum.UPCE1);
        symbols.add(SymbolEnum.UPCA);
        symbols.add(SymbolEnum.EAN13);
        symbols.add(SymbolEnum.COMPOSITE);
        return decode(symbols, data, optionInt1, optionInt2);
    }

    public void initScanner(ScannerCfgEntity scannerCfgEntity, OnScannerListener onScannerListener)
    {
        if (scannerCfgEntity == null || onScannerListener == null)
        {
            return;
        }

        try
        {
            this.config = scannerCfgEntity;
            this.listener = onScannerListener;
            if (this.service == null)
            {
                // With no context left to bind through, failure is reported synchronously and the
                // listener is dropped.
                if (context.get() == null)
                {
                    onScannerListener.onInitResult(-1);
                    this.listener = null;
                } else
                {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction("com.dorvovan.cameradecode.service");
                    serviceIntent.setPackage("com.dorvovan.cameradecode.service");
                    // Flag 1 is Context.BIND_AUTO_CREATE; the init result arrives later through
                    // onServiceConnected, not from this call.
                    context.get().bindService(serviceIntent, this.connection, 1);
                }
            } else
            {
                // Already bound: the new config is sent at once and success is reported
                // synchronously, without rebinding.
                Bundle localBundle = scannerCfgEntity.getCustomBundle();
                if (localBundle == null)
                {
                    localBundle = new Bundle();
                }

                localBundle.putBoolean("is_use_front_ccd", scannerCfgEntity.isUsedFrontCcd());
                localBundle.putBoolean("is_bluk_mode", scannerCfgEntity.isBulkMode());
                localBundle.putInt("interval", scannerCfgEntity.getInterval());
                localBundle.putBoolean("is_auto_focus", scannerCfgEntity.isAutoFocus());
                localBundle.putBoolean("isNoDsp", !scannerCfgEntity.isNeedPreview());
                this.service.setConfig(localBundle);
                onScannerListener.onInitResult(0);
            }
        } catch (RemoteException remoteException)
        {
            remoteException.printStackTrace();
        }
    }

    public int startScan(int timeout, final OnScannerListener onScannerListener)
    {
        if (timeout < 0 || onScannerListener == null)
        {
            return -2;
        }

        try
        {
            if (this.service == null)
            {
                // The listener hears -1, and the method then falls through to return -1 as well.
                onScannerListener.onScannerResult(-1, null);
            } else
            {
                // The mapped value of scan() is returned now, and each later onResult delivers its
                // own code, mapped the same way, together with the text.
                return toErrorCode(this.service.scan(timeout,
                        new com.dorvovan.scan.aidl.ScanCallback.Stub()
                        {
                            @Override
                            public void onResult(int i, String envs)
                            {
                                onScannerListener.onScannerResult(
                                        CameraScanner2.this.toErrorCode(i), envs);
                            }
                        }));
            }
        } catch (RemoteException localRemoteException)
        {
            localRemoteException.printStackTrace();
        }
        return -1;
    }

    public void stopScan()
    {
        try
        {
            if (this.service == null)
            {
                return;
            }

            this.service.stop();
            // Unbinding and clearing the field happen only while the context is alive; an explicit
            // unbind does not trigger onServiceDisconnected, so the listener is kept.
            if (this.context.get() != null)
            {
                this.context.get().unbindService(this.connection);
                this.service = null;
            }
        } catch (RemoteException localRemoteException)
        {
            localRemoteException.printStackTrace();
        }
    }

    public String decode(Set<SymbolEnum> symbols, byte[] data, int optionInt1, int optionInt2)
    {
        // Zero sizes pass this check; only null data or negative sizes return null.
        if ((data == null) || (optionInt1 < 0) || (optionInt2 < 0))
        {
            return null;
        }

        // A new decoder is only built when the frame size changes or none exists yet
        if (optionInt1 != this.state.width || optionInt2 != this.state.height
                        || this.state.decoder == null)
        {
            this.state.width = optionInt1;
            this.state.height = optionInt2;
            // Example: after a 640x480 frame, a 1280x720 frame builds a fresh decoder with the
            // current set, and a following 1280x720 frame with an equal set reuses it.
            this.state.decoder = BarcodeDecoderFactory.create(optionInt1, optionInt2);
            if (symbols != null)
            {

                // Together these checks store the passed set whenever one is given; with null, the
                // stored set is kept, which is null after closeDecoder.
                if (state.symbols == null)
                {
                    state.symbols = symbols;
                }
                if (!state.symbols.containsAll(symbols)
                                || !symbols.containsAll(state.symbols))
                {
                    this.state.symbols = symbols;
                }
            }
            this.state.decoder.setSymbologies(this.state.symbols);
        } else if (symbols != null && !symbols.equals(this.state.symbols))
        {
            this.state.symbols = symbols;
            this.state.decoder.setSymbologies(this.state.symbols);
        }

        return this.state.decoder.decode(data, optionInt1, optionInt2);
    }

    /**
     * Width and height of 0 with a null decoder mark the cache as empty.
     */
    public class DecodeState
    {

        int width;

        int height;

        Set<SymbolEnum> symbols;

        BarcodeDecoder decoder;
    }
}
