package org.soltetec.torque.remote;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Torque app's bound service (a host program that is not rebuilt here). It is a
 * plain Binder that answers the ITorqueService transaction codes in the parcel layouts that
 * ITorqueService.Stub.Proxy writes and reads, from its own small vehicle model: a list of PIDs
 * with names, units and ranges whose values move with time. Register it for the component
 * org.soltetec.torque/org.soltetec.torque.remote.TorqueService before the plug-in binds; the code
 * that registers it may set the version, the vehicle name, options and fixed values.
 */
public class TorqueService extends Binder {

    private static final String DESCRIPTOR = "org.soltetec.torque.remote.ITorqueService";

    /** One sensor of the model: the value swings between min and max with the given period. */
    private static final class Sensor {
        final String name, shortName, unit, category;
        final float min, max;
        final long periodMs;

        Sensor(String name, String shortName, String unit, String category, float min, float max, long periodMs) {
            this.name = name;
            this.shortName = shortName;
            this.unit = unit;
            this.category = category;
            this.min = min;
            this.max = max;
            this.periodMs = periodMs;
        }
    }

    private final Map<String, Sensor> sensors = new LinkedHashMap<String, Sensor>();
    private final Map<String, Float> fixedValues = new ConcurrentHashMap<String, Float>();
    private final Map<String, Long> fixedTimes = new ConcurrentHashMap<String, Long>();
    private final Map<String, Boolean> options = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, String> translations = new ConcurrentHashMap<String, String>();
    private final long startTime = System.currentTimeMillis();
    private volatile int version = 40;
    private volatile String vehicleName = "Test Car";
    private final int maxRpm = 7000;
    private volatile String lastMessage;
    private volatile boolean connected = true;

    public TorqueService() {
        add("0c,0", "Engine RPM", "Revs", "rpm", "OBD", 0, 7000, 9000);
        add("0d,0", "Speed (OBD)", "Speed", "km/h", "OBD", 0, 160, 20000);
        add("05,0", "Engine Coolant Temperature", "Coolant", "\u00b0C", "OBD", 20, 110, 60000);
        add("11,0", "Throttle Position", "Throttle", "%", "OBD", 0, 100, 5000);
        add("ff1001,0", "Speed (GPS)", "GPS Spd", "km/h", "GPS", 0, 160, 20000);
        add("ff1005,0", "GPS Longitude", "Lon", "\u00b0", "GPS", -0.1280f, -0.1270f, 120000);
        add("ff1006,0", "GPS Latitude", "Lat", "\u00b0", "GPS", 51.5070f, 51.5080f, 90000);
        add("ff1007,0", "GPS Bearing", "Bearing", "\u00b0", "GPS", 0, 359, 40000);
        add("ff1239,0", "GPS Accuracy", "GPS Acc", "m", "GPS", 2, 10, 30000);
        add("ff123a,0", "GPS Satellites", "Sats", "", "GPS", 4, 12, 30000);
        add("ff123b,0", "GPS Heading", "Heading", "\u00b0", "GPS", 0, 359, 40000);
        add("ff124a,0", "Roll (raw)", "Roll raw", "\u00b0", "Phone", -20, 20, 7000);
        add("ff124b,0", "Roll", "Roll", "\u00b0", "Phone", -20, 20, 7000);
        add("ff124c,0", "Pitch", "Pitch", "\u00b0", "Phone", -15, 15, 8000);
        add("ff124e,0", "Compass Heading", "Compass", "\u00b0", "Phone", 0, 359, 40000);
        add("ff1250,0", "G(x)", "Gx", "g", "Phone", -1, 1, 6000);
        add("ff1251,0", "G(y)", "Gy", "g", "Phone", -1, 1, 7000);
        add("ff1252,0", "G(z)", "Gz", "g", "Phone", -1, 1, 5000);
        add("ff1202,0", "Turbo Boost", "Boost", "psi", "OBD", -10, 20, 9000);
        add("ff120a,0", "Vacuum", "Vacuum", "psi", "OBD", 0, 20, 9000);
    }

    private void add(String id, String name, String shortName, String unit, String category, float min, float max, long periodMs) {
        sensors.put(id, new Sensor(name, shortName, unit, category, min, max, periodMs));
    }

    /** The version getVersion answers; the plug-in refuses anything below 33. */
    public void setVersion(int version) {
        this.version = version;
    }

    public void setVehicleName(String name) {
        vehicleName = name;
    }

    /** Holds the value of a PID id such as "0c,0", sampled now, until cleared with null. */
    public void setValue(String id, Float value) {
        if (value == null) {
            fixedValues.remove(id);
            fixedTimes.remove(id);
        } else {
            fixedValues.put(id, value);
            fixedTimes.put(id, System.currentTimeMillis());
        }
    }

    /** Whether Torque is connected to the vehicle's ECU */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setOption(String key, boolean value) {
        options.put(key, value);
    }

    /** The text getStringValue gives for an English key; keys without one come back as given. */
    public void setTranslation(String english, String text) {
        translations.put(english, text);
    }

    /** The last text the plug-in sent with send(String). */
    public String getLastMessage() {
        return lastMessage;
    }

    /** The current value of a PID id; unknown ids read 0. */
    public float valueOf(String id) {
        Float fixed = fixedValues.get(id);
        if (fixed != null) {
            return fixed;
        }
        Sensor s = sensors.get(id);
        if (s == null) {
            return 0f;
        }
        // Values follow a sine wave over each sensor's period instead of coming from a vehicle as
        // in the app. For example, Engine RPM has a range of 0 to 7000 and a period of 9000 ms. It
        // reads 3500 at start, 7000 after 2250 ms (phase π/2) and 0 after 6750 ms (phase 3π/2).
        double phase = 2 * Math.PI * ((System.currentTimeMillis() - startTime) % s.periodMs) / s.periodMs;
        return (float) (s.min + (s.max - s.min) * (0.5 + 0.5 * Math.sin(phase)));
    }

    private String infoOf(String id) {
        Sensor s = sensors.get(id);
        if (s == null) {
            return null;
        }
        return s.name + "," + s.shortName + "," + s.unit + "," + s.max + "," + s.min + ",1";
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        if (code == ITorqueService.Stub.TRANSACTION_getVersion) {
            reply.writeNoException();
            reply.writeInt(version);
        } else if (code == ITorqueService.Stub.TRANSACTION_isReady) {
            reply.writeNoException();
            reply.writeInt(1);
        } else if (code == ITorqueService.Stub.TRANSACTION_isConnected) {
            reply.writeNoException();
            reply.writeInt(connected ? 1 : 0);
        } else if (code == ITorqueService.Stub.TRANSACTION_getString) {
            String key = data.readString();
            reply.writeNoException();
            reply.writeString(translations.containsKey(key) ? translations.get(key) : key);
        } else if (code == ITorqueService.Stub.TRANSACTION_getPidDescription) {
            Sensor s = sensors.get(data.readString());
            reply.writeNoException();
            reply.writeString(s == null ? null : s.name);
        } else if (code == ITorqueService.Stub.TRANSACTION_getIds || code == ITorqueService.Stub.TRANSACTION_getSensorsAvailable) {
            reply.writeNoException();
            reply.writeStringArray(sensors.keySet().toArray(new String[0]));
        } else if (code == ITorqueService.Stub.TRANSACTION_getPidNames || code == ITorqueService.Stub.TRANSACTION_getUnitNames
                || code == ITorqueService.Stub.TRANSACTION_getCategories) {
            String[] out = new String[sensors.size()];
            int i = 0;
            for (Sensor s : sensors.values()) {
                out[i++] = code == ITorqueService.Stub.TRANSACTION_getPidNames ? s.name
                        : code == ITorqueService.Stub.TRANSACTION_getUnitNames ? s.unit : s.category;
            }
            reply.writeNoException();
            reply.writeStringArray(out);
        } else if (code == ITorqueService.Stub.TRANSACTION_getPidsByFilter) {
            String category = data.readString();
            data.readString();
            ArrayList<String> out = new ArrayList<String>();
            for (Map.Entry<String, Sensor> e : sensors.entrySet()) {
                if (e.getValue().category.equals(category)) {
                    out.add(e.getKey());
                }
            }
            reply.writeNoException();
            reply.writeStringArray(out.toArray(new String[0]));
        } else if (code == ITorqueService.Stub.TRANSACTION_getValuesForPids) {
            String[] ids = data.createStringArray();
            float[] out = new float[ids.length];
            for (int i = 0; i < ids.length; i++) {
                out[i] = valueOf(ids[i]);
            }
            reply.writeNoException();
            reply.writeFloatArray(out);
        } else if (code == ITorqueService.Stub.TRANSACTION_getValuesForPidsLong) {
            // The time each value was sampled: a held value when it was set, a moving one now, and
            // 0 for an id with no sensor.
            String[] ids = data.createStringArray();
            long[] out = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                Long held = fixedTimes.get(ids[i]);
                out[i] = held != null ? held : sensors.containsKey(ids[i]) ? System.currentTimeMillis() : 0;
            }
            reply.writeNoException();
            reply.writeLongArray(out);
        } else if (code == ITorqueService.Stub.TRANSACTION_getUnitsForPids || code == ITorqueService.Stub.TRANSACTION_getPidInformation) {
            String[] ids = data.createStringArray();
            String[] out = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                Sensor s = sensors.get(ids[i]);
                out[i] = code == ITorqueService.Stub.TRANSACTION_getPidInformation ? infoOf(ids[i]) : s == null ? null : s.unit;
            }
            reply.writeNoException();
            reply.writeStringArray(out);
        } else if (code == ITorqueService.Stub.TRANSACTION_setFlag) {
            String name = data.readString();
            options.put(name, data.readInt() != 0);
            reply.writeNoException();
            reply.writeInt(1);
        } else if (code == ITorqueService.Stub.TRANSACTION_getOption) {
            String key = data.readString();
            boolean deflt = data.readInt() != 0;
            Boolean value = options.get(key);
            reply.writeNoException();
            reply.writeInt((value == null ? deflt : value) ? 1 : 0);
        } else if (code == ITorqueService.Stub.TRANSACTION_getVehicleName) {
            reply.writeNoException();
            reply.writeString(vehicleName);
        } else if (code == ITorqueService.Stub.TRANSACTION_getProfile) {
            reply.writeNoException();
            reply.writeStringArray(new String[]{vehicleName, "", "", "", "", Integer.toString(maxRpm)});
        } else if (code == ITorqueService.Stub.TRANSACTION_getThemeName) {
            reply.writeNoException();
            reply.writeString("day");
        } else if (code == ITorqueService.Stub.TRANSACTION_send) {
            lastMessage = data.readString();
            reply.writeNoException();
        } else {
            return super.onTransact(code, data, reply, flags);
        }
        return true;
    }
}
