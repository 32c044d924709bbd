/*
 * Keeps key/value settings in a properties file on disk and treats the file as the only lasting
 * state. Every getter first reloads the file into the shared Properties object, and every write
 * rebuilds the whole file: reload, copy into a HashMap with the change applied, truncate via
 * clearProperties, refill, store, then empty the in-memory copy. Errors are printed rather than
 * thrown, so callers see false from writes or defaults from reads.
 */
package com.rensarix.zookeeper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class PropertiesUtils {

    private Properties prop = new Properties();
    private String path;

    public PropertiesUtils(String path) {
        this.path = path;
        // A null path falls back to Constants.PROPERTIESPATH. A missing file and its missing
        // parent directories are created empty, so later loads find it.
        if (null == this.path) {
            this.path = Constants.PROPERTIESPATH;
        }
        try {
            File file = new File(this.path);
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (null != dir && !dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            }
        } catch (IOException e) {
                // A creation failure is only printed, so the instance is still built and later
                // reads return defaults.
                e.printStackTrace();
        }
    }

    private void loadPropties() {
        InputStream in = null;
        try {
            // Cleared first so keys deleted from the file don't survive from an earlier load. If
            // opening or parsing fails, prop stays empty.
            prop.clear();
            in = new BufferedInputStream(new FileInputStream(path));
            prop.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private boolean writePropties(String key, String value, String comments) {
        loadPropties();
        Map<String, String> kvs = new HashMap<String, String>();
        Iterator<Map.Entry<Object, Object>> it = prop.entrySet().iterator();


        // Merges the new pair into a copy of the current entries. For example, with a=1,b=2 on
        // disk, key b with value 3 gives {a=1,b=3}, while key c with value 4 leaves flag true and
        // adds c=4.
        if (it.hasNext()) {
            boolean flag = true;
            while (it.hasNext()) {
                Map.Entry<Object, Object> entry = it.next();
                if (entry.getKey().toString().equals(key)) {
                    kvs.put(entry.getKey().toString(), value);
                    flag = false;
                } else {
                    kvs.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            if (flag) {
                kvs.put(key, value);
            }
        } else {
            kvs.put(key, value);
        }


        // Truncates the file and empties prop before refilling it from kvs. If the following write
        // fails, the file stays in that emptied state.
        clearProperties();
        for (String k : kvs.keySet()) {
            prop.setProperty(k, kvs.get(k));
        }


        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, false);
            prop.store(out, null);
            // The in-memory copy is dropped after storing, since each getter reloads from disk
            // anyway.
            prop.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }


    public String getStrValue(String key, String defaultValue) {
        loadPropties();
        return prop.getProperty(key, defaultValue);
    }

    public String getStrValue(String key) {
        loadPropties();
        return prop.getProperty(key);
    }

    public int getIntValue(String key, int defaultValue) {
        loadPropties();
        // A missing key yields the default as text, so 5 becomes "5" and parses back to 5. A
        // stored non-numeric value makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(prop.getProperty(key, defaultValue + ""));
    }

    public int getIntValue(String key) {
        loadPropties();
        // Missing keys read as 0; the double getters below use "0.0" the same way.
        return Integer.valueOf(prop.getProperty(key, "0"));
    }

    public double getDoubleValue(String key, double defaultValue) {
        loadPropties();
        return Double.valueOf(prop.getProperty(key, defaultValue + ""));
    }

    public double getDoubleValue(String key) {
        loadPropties();
        return Double.valueOf(prop.getProperty(key, "0.0"));
    }


    public boolean writeKeyValue(String key, String value, String comments) {
        // Rejects a null or empty key, and a value that is null or only whitespace such as "  ".
        // The key is not trimmed, so " " is accepted.
        if (null == key || "".equals(key) || 0 == key.length()) {
            return false;
        }
        if (null == value || "".equals(value) || 0 == value.trim().length()) {
            return false;
        }
        return writePropties(key, value, comments);
    }

    public boolean writeKeyValue(String key, double value, String comments) {
        // Numbers are stored in their Java string form, so 1.5 is stored as "1.5".
        return writeKeyValue(key, value + "", comments);
    }

    public boolean writeKeyValue(String key, int value, String comments) {
        return writeKeyValue(key, value + "", comments);
    }


    public boolean replaceKeyValue(String key, String value) {
        if (null == key || "".equals(key) || 0 == key.length()) {
            return false;
        }
        if (null == value || "".equals(value) || 0 == value.trim().length()) {
            return false;
        }
        // Only existing keys can be replaced; a missing key returns false without touching the
        // file.
        if (null == getStrValue(key)) {
            return false;
        }
        loadPropties();
        return writePropties(key, value, null);
    }

    public boolean replaceKeyValue(String key, double value) {
        return replaceKeyValue(key, value + "");
    }

    public boolean replaceKeyValue(String key, int value) {
        return replaceKeyValue(key, value + "");
    }


    /**
     * Reloads, then overwrites the file with an empty property set, which leaves prop empty too.
     */
    public boolean clearProperties() {
        loadPropties();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, false);
            prop.clear();
            prop.store(out, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }


    /**
     * Rebuilds the file from every entry except key, using the same truncate-then-store steps as
     * writePropties. A key that is not present leaves the content unchanged but still rewrites the
     * file.
     */
    public boolean deleteKey(String key) {
        loadPropties();
        Map<String, String> kvs = new HashMap<String, String>();
        Iterator<Map.Entry<Object, Object>> it = prop.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Object> entry = it.next();
            if (entry.getKey().toString().equals(key)) {
                continue;
            }
            kvs.put(entry.getKey().toString(), entry.getValue().toString());
        }
        clearProperties();
        for (String k : kvs.keySet()) {
            prop.setProperty(k, kvs.get(k));
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, false);
            prop.store(out, null);
            prop.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }


}
