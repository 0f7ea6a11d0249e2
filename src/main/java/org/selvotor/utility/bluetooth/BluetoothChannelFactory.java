/*
 * Keeps at most one RFCOMM socket per instance in a field shared by getChannel, getLastData and
 * close. getChannel remembers the PIN and drops any earlier socket. It then connects to the first
 * paired device whose name matches and stores the socket only once the connection is made.
 * getLastData and close both end the channel.
 */
package org.selvotor.utility.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.zendarel.entity.BloodGlucoseData;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/**
 * Classic Bluetooth (serial port profile) channel to a paired glucose meter, found by its device
 * name (e.g. "Taidoc-Device"). Pairing and its PIN are handled by the system; the PIN is kept only
 * for the caller's reference.
 *
 * The meter's serial protocol is not part of this app, so getLastData cannot decode a reading: it
 * returns null ("no data"), which the caller handles by asking the user to connect the meter. The
 * BLE path (com.meldarix.api.BLEManager) is the one the glucose page uses.
 */
public class BluetoothChannelFactory
{
	private static final String TAG = "BluetoothChannelFactory";
	/** Serial port profile. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket;
	private String pin;

	/**
	 * Opens an RFCOMM channel to the paired device called name. Returns the connected socket, or
	 * null when Bluetooth is off or missing, no such device is paired, permission is refused or the
	 * connection fails.
	 */
	public BluetoothSocket getChannel(String name, String pin)
	{
		this.pin = pin;
		// The earlier socket is closed even if the new connection then fails.
		close();
		try
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null || !adapter.isEnabled())
				return null;
			Set<BluetoothDevice> bonded = adapter.getBondedDevices();
			if (bonded == null)
				return null;
			for (BluetoothDevice device : bonded)
			{
				// The match is exact and case-sensitive, and the first match wins. A null name
				// matches nothing, so the method returns null.
				if (name != null && name.equals(device.getName()))
				{
					adapter.cancelDiscovery();
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// connect blocks until the link is up or an IOException is thrown.
					s.connect();
					// The socket is stored only after a successful connect.
					socket = s;
					return socket;
				}
			}
		}
		catch (SecurityException e)
		{
			Log.w(TAG, "Bluetooth permission refused", e);
		}
		catch (IOException e)
		{
			Log.w(TAG, "cannot connect to " + name, e);
			close();
		}
		// Also reached when no paired device has the name.
		return null;
	}

	/**
	 * The last reading of the meter, or null when there is none. Without the meter's serial
	 * protocol nothing can be read, so the channel is closed and null is returned; record is left
	 * as it was.
	 */
	public BloodGlucoseData getLastData(BloodGlucoseData record)
	{
		close();
		return null;
	}

	public String getPin()
	{
		return pin;
	}

	public void close()
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				Log.w(TAG, "close", e);
			}
			// Cleared even when closing threw, so later close calls do nothing.
			socket = null;
		}
	}
}
