/*
 * Stores, clears and checks a user PIN, and checks a POS code against an auth file kept by
 * AppLogger. On API level Lollipop and above, the PIN is a plain string in
 * EncryptedSharedPreferences. Below that level it lives in a file on external storage as one line,
 * "pincode:" followed by Base64 of AES ciphertext, under a key built from ANDROID_ID. getInstance
 * must run first because it fills the context, preferences and keys that every other method reads.
 * All callers then share the one cached instance. The PinSetup results tell callers whether the
 * value matched or whether the stored data was missing or unreadable.
 */
package com.galnorio.sportterminal.ui.pincomponent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.session.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class PinManagerImpl implements PinManager {
    /**
     * An empty string stored under this key means "no PIN". clearPinData writes that value and
     * noPinSetup tests for it.
     */
    private static final String KEY_USER_PIN = "USER_PIN";
    private static final String pinPreferenceFile = "credential_secured_file";
    private static final String PIN_FILE_NAME = "cred";

    private static PinManagerImpl mInstance = null;
    /**
     * Set only on the Lollipop-and-above path. It stays null on the file-based path.
     */
    private SharedPreferences preferences;
    private Context context;

    /**
     * pinSecretKey is set only on the pre-Lollipop path. authSecretKey is set on both paths and
     * decrypts the POS code.
     */
    private SecretKeySpec pinSecretKey;
    private SecretKeySpec authSecretKey;

    /**
     * Throws when the key or the padding does not fit the bytes. Every caller treats any exception
     * here as an unreadable credential file.
     */
    private String decryptUUID(byte[] encryptedUUIDBytes, SecretKeySpec secretKeySpec)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

        return new String(cipher.doFinal(encryptedUUIDBytes), Charset.forName("UTF-8"));
    }

    /**
     * Returns null instead of throwing when cipher setup or encryption fails. The only caller is
     * the file-based branch of saveOrUpdatePin.
     */
    private byte[] encryptUUID(String uuid, SecretKeySpec secretKeySpec) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedUUIDBytes = cipher.doFinal(uuid.getBytes(Charset.forName("UTF-8")));
            return encryptedUUIDBytes;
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

    /**
     * The first call builds the instance. Later calls return that same instance and ignore their
     * context. They also ignore their key, unless no auth key has been set yet.
     */
    public static PinManagerImpl getInstance(Context context, SecretKeySpec authSecuredKey) {
        if(mInstance == null) {
            mInstance = new PinManagerImpl();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mInstance.authSecretKey = authSecuredKey;
                mInstance.context = context;
                // The PIN is kept in encrypted shared preferences on newer devices
                try {
                    MasterKey masterKey = getMasterKey(context);
                    mInstance.preferences = EncryptedSharedPreferences.create(
                            context,
                            pinPreferenceFile,
                            masterKey,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    );
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If creating the preferences failed, the cache is reset so the next call tries
                // again. This caller still gets the partly built instance, whose preferences field
                // is null.
                if (mInstance.preferences == null) {
                    PinManagerImpl failedInstance = mInstance;
                    mInstance = null;
                    return failedInstance;
                }

            } else {
                // Older devices store the PIN in a file, encrypted with a key derived from the ANDROID_ID
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                mInstance.authSecretKey = authSecuredKey;
                mInstance.pinSecretKey = new SecretKeySpec(android_id.getBytes(Charset.forName("UTF-8")), "AES");
                mInstance.context = context;
            }
        } else if (mInstance.authSecretKey == null) {
            mInstance.authSecretKey = authSecuredKey;
        }


        return mInstance;
    }

    private static MasterKey getMasterKey(Context context) throws IOException, GeneralSecurityException {
        return new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
    }

    @Override
    public void clearPinData() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                preferences.edit().putString(KEY_USER_PIN, "").apply();
            } else {
                File credFile = getPublicGalnorioFileStorageDir(PIN_FILE_NAME);
                if (credFile.exists()) {
                    credFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PinSetup doPinMatch(String pin) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String userPin = preferences.getString(KEY_USER_PIN, "");
            if (userPin.equalsIgnoreCase(pin)) {
                return PinSetup.PIN_MATCHED;
            }

            return PinSetup.PIN_NOT_MATCHED;
        }

        File credFile = getPublicGalnorioFileStorageDir(PIN_FILE_NAME);
        if (!credFile.exists()) {
            return PinSetup.PIN_FILE_NOT_EXISTS;
        }

        BufferedReader reader = null;
        String decryptedPin = null;
        try {
            // The file holds a single line of the form "pincode:<base64>"
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(credFile)));
            String localUserCred = reader.readLine();
            // Keeps the text after the first colon, so "pincode:<data>" yields "<data>". With no
            // colon, indexOf returns -1 and the whole line is used.
            String outPin = localUserCred.substring(localUserCred.indexOf(":") + 1);

            try {
                decryptedPin = decryptUUID(Base64.decode(outPin, Base64.DEFAULT), pinSecretKey);
            } catch (Exception e) {
                reader.close();
                // Deleting an undecryptable file makes the next noPinSetup call find it missing,
                // write a fresh placeholder and report that no PIN is set.
                credFile.delete();
                return PinSetup.PIN_FILE_NOT_EXISTS;
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // decryptedPin is still null here if reading the file raised an IOException.
        if (decryptedPin == null || decryptedPin.isEmpty()) {
            return PinSetup.PIN_NOT_MATCHED;
        }

        if (decryptedPin.equalsIgnoreCase(pin)) {
            return PinSetup.PIN_MATCHED;
        }

        return PinSetup.PIN_NOT_MATCHED;
    }

    @Override
    public PinSetup doPosCodeMatch(String posCode) {
        // The POS code is the device id that AppLogger keeps in its auth file.
        File credFile = AppLogger.instance.getAuthFile();

        if (!credFile.exists()) {
            return PinSetup.PIN_FILE_NOT_EXISTS;
        }

        BufferedReader reader = null;
        String decryptedPOSCode = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(credFile)));
            String localUserCred = reader.readLine();
            if (localUserCred == null) {
                reader.close();
                return PinSetup.PIN_NOT_MATCHED;
            }
            String outPin = localUserCred.substring(localUserCred.indexOf(":") + 1);
            try {
                decryptedPOSCode = decryptUUID(Base64.decode(outPin, Base64.DEFAULT), authSecretKey);
            } catch (Exception e) {
                reader.close();
                credFile.delete();
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return PinSetup.PIN_NOT_MATCHED;
        }

        if (decryptedPOSCode != null && decryptedPOSCode.equalsIgnoreCase(posCode)) {
            return PinSetup.PIN_MATCHED;
        }

        return PinSetup.PIN_NOT_MATCHED;
    }

    @Override
    public boolean noPinSetup() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return preferences.getString(KEY_USER_PIN, "").isEmpty();
        }

        File credFile = getPublicGalnorioFileStorageDir(PIN_FILE_NAME);
        if (!credFile.exists()) {
            try {
                FileWriter writer = new FileWriter(credFile, false);
                // The prefix with no data after it keeps the single-line layout that the readers
                // split on the colon.
                writer.write("pincode:");
                writer.flush();
                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }

        BufferedReader reader = null;
        String decryptedPin = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(credFile)));
            String localUserCred = reader.readLine();
            String outPin = localUserCred.substring(localUserCred.indexOf(":") + 1);

            try {
                decryptedPin = decryptUUID(Base64.decode(outPin, Base64.DEFAULT), pinSecretKey);
            } catch (Exception e) {
                reader.close();
                credFile.delete();
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (decryptedPin == null || decryptedPin.isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    public void saveOrUpdatePin(String pin) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            preferences.edit().putString(KEY_USER_PIN, pin).apply();
        } else {
            byte[] outPin = encryptUUID(pin, pinSecretKey);
            File credFile = getPublicGalnorioFileStorageDir(PIN_FILE_NAME);
            try {
                FileWriter writer = new FileWriter(credFile, false);
                writer.write("pincode:" + Base64.encodeToString(outPin, Base64.DEFAULT));
                writer.flush();
                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a File named credFileName inside a fixed nested folder. From API level Q the folder
     * is under the app's external Documents directory; before Q it is under the external storage
     * root. The folder is created on demand by mkdirs.
     */
    private File getPublicGalnorioFileStorageDir(String credFileName) {
        File file;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File files = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File folder = new File(files + File.separator + "gsport");
            file = new File(folder, "galnorio");
        }
        else {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "gsport");
            file = new File(folder, "galnorio");
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        return new File(file, credFileName);
    }

    /**
     * PIN_FILE_NOT_EXISTS also covers a PIN file that was deleted because it could not be
     * decrypted, and a missing auth file.
     */
    public enum PinSetup {
        PIN_NOT_MATCHED,
        PIN_MATCHED,
        PIN_FILE_NOT_EXISTS
    }
}
