package com.mimebex.licensetest;

/**
 * Builds the board's frames as UsbReceiver reads them: 20-byte sensor frames (0x55 ...) and RF
 * frames (0xAA 0xFF ...), each with its little-endian checksum.
 */
public class Frames {
	public static final int WIPER_OFF = 0x20;

	/**
	 * A sensor frame: encoder count, byte 9 (magnets), byte 10 (gear), byte 11 (belt, side brake)
	 * and byte 12 (winker, key, wiper, lights).
	 */
	public static byte[] Sensor(long encoder, int b9, int b10, int b11, int b12) {
		byte[] f = new byte[20];
		f[0] = 0x55;
		for (int i = 0; i < 4; i++)
			f[1 + i] = (byte) (encoder >> (8 * i));
		f[9] = (byte) b9;
		f[10] = (byte) b10;
		f[11] = (byte) b11;
		f[12] = (byte) b12;
		int sum = Sum(f, 0, 17);
		f[18] = (byte) sum;
		f[19] = (byte) (sum >> 8);
		return f;
	}

	/** An RF frame for a car: header with its checksum, the payload and two trailing bytes. */
	public static byte[] Rf(int carNo, int command, int derailBit, byte... data) {
		byte[] f = new byte[1 + 11 + data.length + (data.length > 0 ? 2 : 0)];
		f[0] = (byte) 0xAA;
		f[1] = (byte) 0xFF;
		f[2] = (byte) carNo;
		f[3] = (byte) command;
		f[4] = (byte) data.length;
		f[5] = (byte) derailBit;
		int sum = Sum(f, 1, 10);
		f[10] = (byte) sum;
		f[11] = (byte) (sum >> 8);
		System.arraycopy(data, 0, f, 12, data.length);
		return f;
	}

	/** The unsigned sum of bytes from up to (not including) to, as the frame checksums take it. */
	public static int Sum(byte[] f, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++)
			sum += f[i] & 0xFF;
		return sum;
	}
}
