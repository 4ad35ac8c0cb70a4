package cn.dranoren.guard;

import java.util.UUID;

/**
 * Parses the advertising data of a BLE scan record: AD structures of (length, type, data).
 */
final class AdvDataParser {

	// 16-bit and 32-bit UUIDs are short forms on the Bluetooth base UUID
	static final long BT_BASE_LSB = 0x800000805F9B34FBL;

	/**
	 * Looks for an advertised service UUID (16, 32 or 128-bit list) matching baseUuid.
	 * @param scanRecord the raw scan record
	 * @param baseUuid the door service UUID
	 * @return true if a matching service UUID is advertised
	 */
	static boolean decodeDeviceAdvData(byte[] scanRecord, UUID baseUuid, boolean anyOnBase) {
		int pos = 0;
		while (scanRecord != null && pos < scanRecord.length) {
			int len = scanRecord[pos] & 0xff;
			// a zero length ends the significant part; a truncated structure ends parsing
			if (len == 0 || pos + 1 + len > scanRecord.length)
				break;
			int type = scanRecord[pos + 1] & 0xff;
			// 0x02/0x03: 16-bit, 0x04/0x05: 32-bit, 0x06/0x07: 128-bit service UUIDs
			int size = (type == 0x02 || type == 0x03) ? 2 : (type == 0x04 || type == 0x05) ? 4
					: (type == 0x06 || type == 0x07) ? 16 : 0;
			for (int i = pos + 2; size > 0 && i + size <= pos + 1 + len; i += size) {
				UUID u = toUuid(scanRecord, i, size);
				if (u.equals(baseUuid))
					return true;
			}
			pos += 1 + len;
		}
		return false;
	}

	// AD data is little-endian
	static UUID toUuid(byte[] b, int off, int size) {
		long msb = 0, lsb = 0;
		if (size == 16) {
			for (int i = 15; i >= 8; i--)
				msb = (msb << 8) | (b[off + i] & 0xff);
			for (int i = 7; i >= 0; i--)
				lsb = (lsb << 8) | (b[off + i] & 0xff);
			return new UUID(msb, lsb);
		}
		for (int i = size - 1; i >= 0; i--)
			msb = (msb << 8) | (b[off + i] & 0xff);
		return new UUID((msb << 32) | 0x1000L, BT_BASE_LSB);
	}

}
