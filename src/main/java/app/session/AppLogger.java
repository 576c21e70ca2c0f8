/*
 * Keeps one process-wide logger that appends timestamped lines to a log file, records printed
 * session ids, trims the log, and manages an encrypted device id file. initialize must run first
 * to create the shared instance and store the context. initFileDirectories then picks the data
 * folder and opens the log writer. The static methods all work through that instance and its
 * dataDir. getDeviceId reads the id from the auth file, or creates an id, encrypts it with AES
 * under the key field and stores it Base64-encoded.
 */
package app.session;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AppLogger {
    /**
     * While null, log and flush write nothing.
     */
    public BufferedWriter logWriter = null;
    public Context context;
    /**
     * The static methods read this directly, so initialize must run before any of them.
     */
    public static AppLogger instance = null;
    /**
     * Absolute path of the data folder, set by initFileDirectories; writePrintHistory and
     * truncateLog build their file paths from it.
     */
    public String dataDir;
    /**
     * An id stored under one key can only be read back by getDeviceId with that same key.
     */
    public SecretKeySpec key;

    public static void initialize(Context applicationContext) {
        // Later calls keep the first instance and its context.
        if (instance == null) {
            instance = new AppLogger();
            instance.context = applicationContext;
        }
    }

    // Sets the data folder (log file, print history, receipt images) and opens the log file.
    public final void initFileDirectories(Context context) {
        File dir;
        // On Android 10 and above the folder sits under the app-specific documents directory;
        // below that, under the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "northwind");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "northwind");
        }
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        dataDir = dir.getAbsolutePath();
        // The writer is opened only once, so calling this again can change dataDir while logging
        // continues to the first file.
        if (logWriter == null) {
            try {
                // Append mode keeps earlier entries across restarts; if opening fails the writer
                // stays null and log does nothing.
                logWriter = new BufferedWriter(new FileWriter(new File(dir, "northwindLog.txt"), true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void flush() {
        if (instance.logWriter != null) {
            try {
                instance.logWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void log(String message) {
        if (instance.logWriter != null) {
            // Single pattern letters give unpadded fields, so seven minutes is written as 7, not
            // 07.
            DateFormat format = new SimpleDateFormat("d/M/y H:m:s : ", new Locale(Locale.getDefault().getLanguage(),
                    Locale.getDefault().getCountry()));
            Date date = new Date();
            try {
                String logItem = format.format(date) + message + "\n";
                instance.logWriter.append(logItem);
                // Flushing after each entry puts every line in the file at once instead of when
                // the buffer fills.
                instance.logWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writePrintHistory(Long sessionId) {
        File history = new File(instance.dataDir + File.separator + "print_history.txt");
        if (!history.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                history.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // A new appending writer per call adds one session id per line and is closed right
            // away.
            FileWriter writer = new FileWriter(history, true);
            writer.write(sessionId.toString() + "\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Keeps only the last 10000 bytes of the log file.
    public static void truncateLog() {
        StringBuilder slice = new StringBuilder();
        try (RandomAccessFile logFile = new RandomAccessFile(instance.dataDir + File.separator + "northwindLog.txt"
                , "r")) {
            long length = logFile.length();
            // For a 25000-byte file reading starts at byte 15000, so the last 10000 bytes are
            // kept; a file of 10000 bytes or less is kept whole. The first kept line may begin
            // mid-line.
            if (length > 10000) {
                logFile.seek(length - 10000);
            }
            String line;
            while ((line = logFile.readLine()) != null) {
                slice.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reopened for writing, emptied with setLength(0) and refilled with the kept tail, so the
        // old content is replaced rather than appended to.
        try (RandomAccessFile logFile = new RandomAccessFile(instance.dataDir + File.separator + "northwindLog.txt"
                , "rw")) {
            logFile.setLength(0);
            logFile.writeBytes(slice.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String decrypt(byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException
            , IllegalBlockSizeException, NoSuchPaddingException {

        // Must use the same cipher settings as encrypt; failures are thrown, and getDeviceId
        // treats them as an unreadable auth file.
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        return new String(c.doFinal(encrypted), Charset.forName("UTF-8"));
    }

    public final byte[] encrypt(String originalText) {
        try {
            // Any cipher failure is printed and yields null instead of throwing.
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return c.doFinal(originalText.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final File getAuthFile() {
        File authDir;
        // Same folder choice as initFileDirectories, plus a subfolder created if missing; the
        // returned auth file may not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            authDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "northwind", "contoso");
        } else {
            authDir = new File(Environment.getExternalStorageDirectory() + File.separator + "northwind", "contoso");
        }
        if (!authDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            authDir.mkdirs();
        }
        return new File(authDir, "auth");
    }

    // Reads the stored id from the auth file, or creates one and stores it encrypted.
    public final String getDeviceId(FragmentActivity context) {
        // Returns null when the auth file exists but is empty or cannot be decoded; the file is
        // then deleted so the next call creates a new id.
        String deviceId = null;
        File authFile = getAuthFile();
        if (!authFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = UUID.randomUUID().toString();
            } else {
                TelephonyManager manager = null;
                if (this.context != null) {
                    manager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                }
                // Without the permission, it is requested from the given activity and a
                // placeholder is returned without writing the auth file, so a later call tries
                // again.
                if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                    deviceId = "NoPermissionFromUser";
                    return deviceId;
                } else {
                    if (manager != null) {
                        //noinspection deprecation
                        deviceId = manager.getDeviceId();
                    } else {
                        // A random UUID is also used when no TelephonyManager could be obtained.
                        deviceId = UUID.randomUUID().toString();
                    }
                }
            }
            byte[] encrypted = encrypt(deviceId);
            try {
                FileWriter writer = new FileWriter(authFile, false);
                // Stored as one line, a uuid: prefix and the Base64 text of the encrypted id; the
                // writer replaces any earlier content.
                writer.write("uuid:" + Base64.encodeToString(encrypted, Base64.DEFAULT));
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            BufferedReader reader = null;
            String encFileContent = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(authFile)));
                String line = reader.readLine();
                if (line != null) {
                    // Everything after the first colon is the Base64 payload, which drops the
                    // prefix written above.
                    encFileContent = line.substring(line.indexOf(":") + 1);
                } else {
                    //Empty file: uuid will be recreated
                    reader.close();
                    //noinspection ResultOfMethodCallIgnored
                    authFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (encFileContent != null) {
                try {
                    byte[] encrypted = Base64.decode(encFileContent, Base64.DEFAULT);
                    deviceId = decrypt(encrypted);
                } catch (Exception e) {
                    //Invalid Key uuid will be recreated
                    try {
                        reader.close();
                        //noinspection ResultOfMethodCallIgnored
                        authFile.delete();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return deviceId;

    }
}
