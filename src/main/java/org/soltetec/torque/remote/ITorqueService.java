/*
 * Defines a Binder interface to a remote data service, plus a client-side Proxy that calls it.
 * Through it a client reads PID names, ids, units, float and long values, strings and the vehicle
 * profile, and sets flags or options. Stub.asInterface wraps a bound service's IBinder in a Proxy.
 * Each Proxy method writes an interface token and its arguments into a Parcel, runs a blocking
 * transact under its own transaction code, rethrows any exception the service wrote back, then
 * reads the result. Argument order, types and each code must match what the service reads, since a
 * Parcel carries no field names.
 */
package org.soltetec.torque.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface definition for remote access to Torque
 **/
public interface ITorqueService extends IInterface
{
	/**
	 * Gets version of the Torque application
	 */
	abstract int getVersion() throws RemoteException;

	/**
	 * Gets an array of the names of the available PIDs
	 */
	public abstract String[] getPidNames() throws RemoteException;

	/**
	 * Whether the service is ready
	 */
	public abstract boolean isReady() throws RemoteException;
	
	/**
	 * Gets the values of the given parameters as longs
	 */
	public abstract long[] getLongValues(String[] ids) throws RemoteException;
	
	/**
	 * Gets an array of the available unit names
	 */
	public abstract String[] getUnitNames() throws RemoteException;
	
	/**
	 * Gets an array of the available PID ids
	 */
	public abstract String[] getPidIds() throws RemoteException;

	/**
	 * Takes no arguments and returns a string array. Its transaction code differs from those of
	 * getPidIds and getPidNames, so the three are separate remote calls.
	 */
	public abstract String[] getAvailableSensors() throws RemoteException;

	/**
	 * The state travels as an int (1 for true, 0 for false), and the result is the reply int read
	 * as non-zero.
	 */
	public abstract boolean setFlag(String flagName, boolean flagState) throws RemoteException;

	public abstract String[] getCategories() throws RemoteException;

	/**
	 * The float counterpart of getLongValues, sent under a different transaction code.
	 */
	public abstract float[] getFloatValues(String[] ids) throws RemoteException;

	/**
	 * Both filters are sent as strings, category first; a null filter is written as a null string.
	 */
	public abstract String[] getPidsByFilter(String category, String type) throws RemoteException;

	public abstract String[] getUnits(String[] ids) throws RemoteException;

	/**
	 * Returns one string, which is null if the service wrote a null string.
	 */
	public abstract String getStringValue(String key) throws RemoteException;

	public abstract boolean isConnected() throws RemoteException;

	public abstract String getPidDescription(String definition) throws RemoteException;

	public abstract String getVehicleName() throws RemoteException;

	/**
	 * Gets one comma separated information record per PID id: full name, short name, unit,
	 * maximum, minimum, scale
	 */
	public abstract String[] getPidInformation(String[] ids) throws RemoteException;

	/**
	 * Gets the vehicle profile: [0] is the profile name, [5] the maximum rpm
	 */
	public abstract String[] getProfile() throws RemoteException;

	public abstract String currentThemeName() throws RemoteException;

	/**
	 * The default is sent to the service with the key; the proxy never falls back to it locally.
	 */
	public abstract boolean isOptionEnabled(String key, boolean defaultValue) throws RemoteException;

	/**
	 * Returns nothing, yet the call still waits for the reply so a remote exception is rethrown.
	 */
	public abstract void send(String message) throws RemoteException;

    /**
     * Holds the transaction codes shared by both ends of the binder and asInterface, the entry
     * point for clients.
     */
    abstract class Stub extends Binder implements ITorqueService
    {
        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus an offset, so getVersion sends 1 and
         * isReady 1 + 14 = 15. Offsets are neither contiguous nor declared in order, and each must
         * equal what the service expects; changing one makes that call reach a different remote
         * method.
         */
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getPidsByFilter = (IBinder.FIRST_CALL_TRANSACTION + 11);
        /**
         * Constant names do not always match the Java methods: getString serves getStringValue,
         * getIds serves getPidIds and getValuesForPids serves getFloatValues.
         */
        static final int TRANSACTION_getString = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getPidDescription = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_getValuesForPids = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_getUnitsForPids = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getValuesForPidsLong = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_getUnitNames = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_getPidNames = (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_getIds = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_getVehicleName = (IBinder.FIRST_CALL_TRANSACTION + 51);
        static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 52);
        static final int TRANSACTION_getSensorsAvailable = (IBinder.FIRST_CALL_TRANSACTION + 16);
        /**
         * Flag 0, unlike FLAG_ONEWAY, makes each transact a two-way call that blocks until the
         * reply arrives, which the proxies need to read results and exceptions.
         */
        public static final int DEFAULT_TRANSACTION_FLAGS = 0;
		static final int TRANSACTION_setFlag = (IBinder.FIRST_CALL_TRANSACTION + 48) ;
		static final int TRANSACTION_getCategories = (IBinder.FIRST_CALL_TRANSACTION + 46) ;
		static final int TRANSACTION_getPidInformation = (IBinder.FIRST_CALL_TRANSACTION + 53);
		static final int TRANSACTION_getProfile = (IBinder.FIRST_CALL_TRANSACTION + 54);
		static final int TRANSACTION_getThemeName = (IBinder.FIRST_CALL_TRANSACTION + 55);
		static final int TRANSACTION_getOption = (IBinder.FIRST_CALL_TRANSACTION + 56);
		static final int TRANSACTION_send = (IBinder.FIRST_CALL_TRANSACTION + 57);

		/**
		 * The client side of a bound service's binder; a null binder gives null.
		 */
		public static ITorqueService asInterface(IBinder binder)
		{
			// Any non-null binder gets a new Proxy, so every call is marshalled through Parcels
			// even when the service lives in the same process.
			return binder == null ? null : new Proxy(binder);
		}

		/**
		 * Keeps no state besides the binder. Every method follows the same sequence: obtain two
		 * parcels, write the token and arguments, transact, readException, read the result,
		 * recycle.
		 */
		public static class Proxy implements ITorqueService
        {
            /**
             * The binder each transaction goes through, set by the constructor.
             */
            public IBinder remote;

            public Proxy(IBinder binder)
            {
                remote = binder;
            }

            @Override
            public IBinder asBinder()
            {
                // Hands out the wrapped binder so callers can pass it on or watch it for death.
                return remote;
            }

            @Override
            public String[] getAvailableSensors() throws RemoteException
            {
                // Both parcels come from a pool and are returned in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    // The token goes first so the service can verify which interface the request
                    // targets; it must match the service's descriptor exactly.
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    // Blocks until the service replies, and throws RemoteException, such as
                    // DeadObjectException, if the service process has died.
                    remote.transact(ITorqueService.Stub.TRANSACTION_getSensorsAvailable, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    // Must run before any result is read; otherwise the exception header in the
                    // reply would be read as the result.
                    reply.readException();
                    // Reads a length and then that many strings; a length of -1 yields null, not
                    // an empty array.
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    remote.transact(ITorqueService.Stub.TRANSACTION_getVersion, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    remote.transact(ITorqueService.Stub.TRANSACTION_isReady, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    // Booleans travel as ints, and any non-zero value reads as true.
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String[] getPidNames() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    remote.transact(ITorqueService.Stub.TRANSACTION_getPidNames, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String[] getPidIds() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    // getPidIds is sent under TRANSACTION_getIds.
                    remote.transact(ITorqueService.Stub.TRANSACTION_getIds, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

           @Override
           public boolean setFlag(String flagName, boolean state) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    // The name is written before the state, the order the service reads them.
                    data.writeString(flagName);
                   	data.writeInt(state? 1 : 0);
                   
                    remote.transact(ITorqueService.Stub.TRANSACTION_setFlag, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String[] getCategories() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    remote.transact(ITorqueService.Stub.TRANSACTION_getCategories, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

             @Override
             public String[] getUnitNames() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    remote.transact(ITorqueService.Stub.TRANSACTION_getUnitNames, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
			@Override
			public long[] getLongValues(String[] targets)
					throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    // A null array is written with length -1, so the service receives null rather
                    // than an empty array.
                    data.writeStringArray(targets);
                    remote.transact(ITorqueService.Stub.TRANSACTION_getValuesForPidsLong, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    // The array length is whatever the service wrote; the proxy does not check it
                    // against targets.
                    return reply.createLongArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public float[] getFloatValues(String[] targets)
					throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    data.writeStringArray(targets);
                    // Uses TRANSACTION_getValuesForPids, a different code from the long variant.
                    remote.transact(ITorqueService.Stub.TRANSACTION_getValuesForPids, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.createFloatArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public String[] getPidsByFilter(String category, String type)
					throws RemoteException 
			{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    // The service reads category first, then type, so swapping these writes swaps
                    // the filters.
                    data.writeString(category);
                    data.writeString(type);
                    remote.transact(ITorqueService.Stub.TRANSACTION_getPidsByFilter, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }			
            }

			@Override
			public String[] getUnits(String[] targets) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    data.writeStringArray(targets);
                    // Uses TRANSACTION_getUnitsForPids and, unlike getUnitNames, sends the ids.
                    remote.transact(ITorqueService.Stub.TRANSACTION_getUnitsForPids, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}
			@Override
			public String getStringValue(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    data.writeString(key);
                    // getStringValue is sent under TRANSACTION_getString.
                    remote.transact(ITorqueService.Stub.TRANSACTION_getString, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    remote.transact(ITorqueService.Stub.TRANSACTION_isConnected, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

			@Override
			public String getPidDescription(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    data.writeString(key);
                    // Sends FIRST_CALL_TRANSACTION + 27, that is code 28.
                    remote.transact(ITorqueService.Stub.TRANSACTION_getPidDescription, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public String getVehicleName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    remote.transact(ITorqueService.Stub.TRANSACTION_getVehicleName, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}


			@Override
			public String[] getPidInformation(String[] targets) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    data.writeStringArray(targets);
                    remote.transact(ITorqueService.Stub.TRANSACTION_getPidInformation, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    // Records come back as raw strings; the proxy does no splitting.
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public String[] getProfile() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    remote.transact(ITorqueService.Stub.TRANSACTION_getProfile, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    // The array is returned as sent, so index 5 exists only if the service wrote
                    // at least six entries.
                    return reply.createStringArray();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public String currentThemeName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    // currentThemeName is sent under TRANSACTION_getThemeName.
                    remote.transact(ITorqueService.Stub.TRANSACTION_getThemeName, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public boolean isOptionEnabled(String key, boolean defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    data.writeString(key);
                    // The default follows the key as 1 or 0, and the returned value is only what
                    // the service replies.
                    data.writeInt(defaultValue? 1 : 0);
                    remote.transact(ITorqueService.Stub.TRANSACTION_getOption, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public void send(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("org.soltetec.torque.remote.ITorqueService");
                    data.writeString(message);
                    remote.transact(ITorqueService.Stub.TRANSACTION_send, data, reply, DEFAULT_TRANSACTION_FLAGS);
                    // No result is read, but this still turns a failure on the service side into
                    // an exception here.
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
			}

        }
    }
}
