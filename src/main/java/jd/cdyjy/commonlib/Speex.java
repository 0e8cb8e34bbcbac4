/*
 * Loads the stlport_shared and speex native libraries when the class is first initialised and
 * declares their entry points as native methods. init opens them with compression level 6. The
 * nested SpeexHeader turns an 80-byte little-endian buffer into named header fields.
 */
package jd.cdyjy.commonlib;

import java.io.Serializable;

public class Speex implements Serializable {
	
	private static final long serialVersionUID = 1L;

	static {
		// Any load failure, including UnsatisfiedLinkError, is only printed, so the class still
		// initialises and a later native call throws UnsatisfiedLinkError instead.
		try {
			// stlport_shared is loaded first, so it is already in the process when speex is
			// loaded.
			System.loadLibrary("stlport_shared");
			System.loadLibrary("speex");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static final int DEFAULT_COMPRESSION = 6;

	public void init() {
		open(DEFAULT_COMPRESSION);
	}

	public native int open(int compression);
	
	public native int getEncodeFrameSize();
	
	public native int encode(short[] lin, int offset, byte[] encoded);
	
	public native int decode(byte[] encoded, int size, short[] lin);
	
	public native void close();
	
	public native void creatSpeexHeader(int bitrate, int channel, int mode, byte[] encoded);
	
	public static class SpeexHeader implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public byte[] speex_string = new byte[8];
		public byte[] speex_version = new byte[20];
		public int speex_version_id;
		public int header_size;
		public int rate;
		public int mode;
		public int mode_bitstream_version;
		public int nb_channels;
		public int bitrate;
		public int frame_size;
		public int vbr;
		public int frames_per_packet;
		public int extra_headers;
		public int reserved1;
		public int reserved2;
		
		public static int getSize() {
			return 80;
		}
		
		
		/**
		 * Reads an 80-byte layout: 8 bytes of string, 20 bytes of version, then 13 four-byte ints
		 * at offsets 28 through 76. The array must hold at least 80 bytes, or arraycopy or the int
		 * reads throw an index exception.
		 */
		public static SpeexHeader copySpeexHeader(byte[] by) {
			SpeexHeader head = new SpeexHeader();

			System.arraycopy(by, 0, head.speex_string, 0, 8);
			System.arraycopy(by, 8, head.speex_version, 0, 20);
			head.speex_version_id = Speex.SpeexHeader.byteArrayToInt(by, 28);
			head.header_size = Speex.SpeexHeader.byteArrayToInt(by, 32);
			head.rate = Speex.SpeexHeader.byteArrayToInt(by, 36);
			head.mode = Speex.SpeexHeader.byteArrayToInt(by, 40);
			head.mode_bitstream_version = Speex.SpeexHeader.byteArrayToInt(by, 44);
			head.nb_channels = Speex.SpeexHeader.byteArrayToInt(by, 48);
			head.bitrate = Speex.SpeexHeader.byteArrayToInt(by, 52);
			head.frame_size = Speex.SpeexHeader.byteArrayToInt(by, 56);
			head.vbr = Speex.SpeexHeader.byteArrayToInt(by, 60);
			head.frames_per_packet = Speex.SpeexHeader.byteArrayToInt(by, 64);
			head.extra_headers = Speex.SpeexHeader.byteArrayToInt(by, 68);
			head.reserved1 = Speex.SpeexHeader.byteArrayToInt(by, 72);
			head.reserved2 = Speex.SpeexHeader.byteArrayToInt(by, 76);
			return head;
		}

		/**
		 * Little-endian: byte i is shifted left by 8*i, so the hex bytes 40 1F 00 00 give 0x1F40 =
		 * 8000, and a top byte of 0x80 or more yields a negative int.
		 */
		private static int byteArrayToInt(final byte[] b, final int offset) {
			int value = 0;
			for (int i = 0; i < 4; i++) {
				final int shift = i * 8;
				value += (b[i + offset] & 0x000000FF) << shift;
			}
			return value;
		}
	}
	
	
}
