/*
 * Stores the pieces of an on-device database under the app's files directory in "ocidb": protobuf
 * version and index records, each in a "stable" or "accumulative" folder with an optional ".tmp"
 * variant, plus region files holding an LZMA-compressed CompiledDb. The path getters build every
 * location from three directories that are resolved lazily and cached in static fields, so the
 * first Context passed fixes the root for the rest of the process. Save methods log failures
 * instead of throwing. Read methods return null when the file is missing or cannot be parsed.
 */
package app.fenvivex;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.LzmaDecoder;
import lzma.sdk.lzma.Encoder;
import app.proto.phone.CompiledDb;
import app.proto.phone.PhoneMetadata;
import app.proto.phone.SettingsRecord;
import com.google.protobuf.ByteString;

public class OciDbFiles {


    /**
     * Filled on first use by getCacheDir, getStableDir and getAccumulativeDir; once set, later
     * Context arguments have no effect on them.
     */
    public static File cacheDir, stableDir, accumulativeDir;


    /**
     * Writes the record's protobuf bytes to the version file chosen by stable and
     * ocidbVersionTemp, creating parent folders first; any exception is only logged, so the caller
     * gets no sign of failure.
     */
    public static void saveDbVersion(Context context, boolean stable, boolean ocidbVersionTemp, SettingsRecord ocidbVersion) {
        try {
            File file = getVersionFile(context, stable, ocidbVersionTemp);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists())
                file.delete();

            FileOutputStream fos = new FileOutputStream(file);
            try {
                ocidbVersion.writeTo(fos);

                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e("OCIDBUtils", "Internal: saveDBVersionFile " + stable + " save version, Exception=" + e.getMessage());
        }
    }

    /**
     * Returns null both when the file does not exist and when opening or parsing throws, so
     * callers cannot tell these cases apart.
     */
    public static SettingsRecord readDbVersion(Context context, boolean stable, boolean ocidbVersionTemp) {
        File file = getVersionFile(context, stable, ocidbVersionTemp);
        if (!file.exists())
            return null;

        SettingsRecord ocidbVersion = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                ocidbVersion = SettingsRecord.DEFAULT_INSTANCE.getParserForType().parseFrom(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            Log.e("OCIDBUtils", "Internal: readDBVersionFile " + stable + " read version, Exception=" + e.getMessage());
            ocidbVersion = null;
        }

        return ocidbVersion;
    }

    /**
     * Mirrors saveDbVersion for the PhoneMetadata index file, with the same folder and ".tmp"
     * choice and the same log-only error handling.
     */
    public static void saveDbIndex(Context context, boolean stable, boolean ocidbIndexTemp, PhoneMetadata ocidbIndex) {
        try {
            File file = getIndexFile(context, stable, ocidbIndexTemp);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists())
                file.delete();

            FileOutputStream fos = new FileOutputStream(file);
            ocidbIndex.writeTo(fos);

            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("OCIDBUtils", "Internal: saveDBIndexFile " + stable + " save index, Exception=" + e.getMessage());
        }
    }

    /**
     * The third flag selects the ".tmp" variant of the index file, as in getIndexFile.
     */
    public static PhoneMetadata readDbIndex(Context context, boolean stable, boolean ocidbVersionTemp) {
        File file = getIndexFile(context, stable, ocidbVersionTemp);
        if (!file.exists())
            return null;

        PhoneMetadata ocidbIndex = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                ocidbIndex = PhoneMetadata.parseFrom(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            Log.e("OCIDBUtils", "Internal: readDBIndexFile " + stable + " read index, Exception=" + e.getMessage());
            ocidbIndex = null;
        }

        return ocidbIndex;
    }

    /**
     * Reads the layout that saveRegionFile writes: 5 LZMA property bytes, an 8-byte little-endian
     * uncompressed size, then the compressed stream. The decoded bytes collect in a ByteString and
     * are parsed as a CompiledDb. Any failure is logged and yields null.
     */
    public static CompiledDb readRegionFile(File regFile) {
        CompiledDb new_db_region = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(regFile));
            ByteString.Output bos = ByteString.newOutput(128);
            BufferedOutputStream bos1 = new BufferedOutputStream(bos);
            byte[] properties = new byte[5];
            if (bis.read(properties, 0, 5) != 5)
                throw new Exception("input .lzma file is too short");
            LzmaDecoder decoder = new LzmaDecoder();
            if (!decoder.setProperties(properties))
                throw new Exception("Incorrect stream properties");
            long outSize = 0;
            for (int i = 0; i < 8; i++) {
                int v = bis.read();
                if (v < 0)
                    throw new Exception("Can't read stream size");
                // Byte i fills bits 8i to 8i+7. For example, bytes 00 10 00 00 00 00 00 00 give
                // 0x1000, which is 4096.
                outSize |= (long) v << (8 * i);
            }
            if (!decoder.decode(bis, bos1, outSize))
                throw new Exception("Error in data stream");
            // Flushing pushes the buffered tail into the ByteString output; without it,
            // toByteString would miss the last bytes.
            bos1.flush();
            bos1.close();

            bis.close();

            // Join the buffered chunks into one byte string
            ByteString c = bos.toByteString();
            new_db_region = CompiledDb.parseFrom(c);
        } catch (Exception e) {
            Log.e("OCIDBUtils", "readOCIRegionFile - read region exception=" + e.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }

        return new_db_region;
    }

    /**
     * Writes the encoder properties, then the serialized size as 8 little-endian bytes, then the
     * compressed record, matching what readRegionFile expects. On an IOException it closes the
     * stream, deletes the partial file and returns false.
     */
    public static boolean saveRegionFile(File regFile, CompiledDb db_data) {
        BufferedOutputStream bos3 = null;
        try {
            bos3 = new BufferedOutputStream(new FileOutputStream(regFile));
            BufferedInputStream bis3 = new BufferedInputStream(new ByteArrayInputStream(db_data.toByteArray()));

            Encoder b3 = new Encoder();
            // No end marker is written, so a reader must rely on the size stored in the header to
            // know where the data ends.
            b3.setEndMarkerMode(false);

            // LZMA header: properties byte followed by the dictionary size
            b3.writeCoderProperties(bos3);
            long fileSize3 = db_data.getSerializedSize();

            // Sizes above 1 MiB (1048576 bytes) are only logged; the file is still written.
            if (fileSize3 > 1024 * 1024)
                Log.e("OCIDBUtils", "saveOCIRegionFile - uncompressed file size=" + String.valueOf(fileSize3));

            // Lowest byte first; a size of 4096 is written as 00 10 00 00 00 00 00 00.
            for (int i = 0; i < 8; i++)
                bos3.write((int) (fileSize3 >>> (8 * i)) & 0xFF);

            // Compresses the whole in-memory serialized record, with no progress listener.
            b3.code(bis3, bos3, -1, -1, null);

            bos3.flush();
            bos3.close();
            bis3.close();
        } catch (IOException e) {
            Log.e("OCIDBUtils", "saveOCIRegionFile - save region exception=" + e.getMessage());
            if (bos3 != null) {
                try {
                    bos3.close();
                } catch (IOException e2) {
                }
            }
            if (regFile.exists())
                regFile.delete();

            return false;
        }

        return true;
    }

    public static File getDbFile(Context context, boolean stable, String dbFileName) {
        if (stable)
            return new File(OciDbFiles.getStableDir(context), dbFileName);

        return getAccumulativeDir(context);
    }

    /**
     * Picks "index" or "index.tmp" in the stable or accumulative folder; stable=true with the temp
     * flag gives ocidb/stable/index.tmp.
     */
    public static File getIndexFile(Context context, boolean stable, boolean ocidbIndexTemp) {
        if (stable)
            return new File(getStableDir(context), "index".concat(ocidbIndexTemp?".tmp":""));

        return new File(getAccumulativeDir(context), "index".concat(ocidbIndexTemp?".tmp":""));
    }

    /**
     * Sits directly in the ocidb root, not in either the stable or accumulative folder.
     */
    public static File getLastCheckFile(Context context) {
        return new File(getCacheDir(context), "lastcheck");
    }

    /**
     * A subfolder of the accumulative directory.
     */
    public static File getProcessedDir(Context context) {
        return new File(getAccumulativeDir(context), "processed");
    }

    /**
     * Same naming scheme as getIndexFile, with the base name "version".
     */
    public static File getVersionFile(Context context, boolean stable, boolean ocidbVersionTemp) {
        if (stable)
            return new File(getStableDir(context), "version".concat(ocidbVersionTemp?".tmp":""));

        return new File(getAccumulativeDir(context), "version".concat(ocidbVersionTemp?".tmp":""));
    }

    /**
     * Kept in the ocidb root, outside the stable folder.
     */
    public static File getTempStableDbFile(Context context) {
        return new File(getCacheDir(context), "tempstabledb");
    }

    /**
     * Resolved once; it depends on getCacheDir, so it follows whichever Context set the root
     * first.
     */
    public static File getStableDir(Context context) {
        if (stableDir == null) {
            stableDir = new File(getCacheDir(context), "stable");
        }
        return stableDir;
    }

    public static File getAccumulativeDir(Context context) {
        if (accumulativeDir == null) {
            accumulativeDir = new File(getCacheDir(context), "accumulative");
        }
        return accumulativeDir;
    }

    /**
     * The root is <filesDir>/ocidb; the stable and accumulative directories and all files above
     * hang off it.
     */
    public static File getCacheDir(Context context) {
        if (cacheDir == null) {
            cacheDir = new File(context.getFilesDir(), "ocidb");

        }
        return cacheDir;
    }
}
