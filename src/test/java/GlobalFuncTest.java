/*
 * Checks GlobalFunc's address parsing, integer bounds and header test with fixed inputs.
 * checkFormat is fed through temporary files written by the helper at the end.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GlobalFuncTest{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checkIPaddrTakesFourOctetsNotStartingWithZero(){
		assertEquals(0, GlobalFunc.checkIPaddr("127.0.0.1"));
		assertEquals(0, GlobalFunc.checkIPaddr("255.255.255.255"));
		// Four dotted numbers from 0 to 255 pass, but a first octet of 0 does not.
		assertEquals(-1, GlobalFunc.checkIPaddr("0.1.2.3"));
		assertEquals(-1, GlobalFunc.checkIPaddr("1.2.3.256"));
		assertEquals(-1, GlobalFunc.checkIPaddr("1.2.3.-1"));
		assertEquals(-1, GlobalFunc.checkIPaddr("1.2.3"));
		assertEquals(-1, GlobalFunc.checkIPaddr("1.2.3.x"));
	}

	@Test
	public void ipStr2longAndLong2ipStrAreInverse(){
		StringBuffer ip = new StringBuffer("old");

		// 203 is 0xCB, 0 is 0x00, 113 is 0x71 and 9 is 0x09, so the four octets give 0xCB007109.
		assertEquals(0xCB007109L, GlobalFunc.ipStr2long("203.0.113.9"));
		// long2ipStr writes into the buffer given, replacing "old".
		GlobalFunc.long2ipStr(0xCB007109L, ip);
		assertEquals("203.0.113.9", ip.toString());
		assertEquals(-1, GlobalFunc.ipStr2long("1.2.3"));
		assertEquals(-1, GlobalFunc.ipStr2long("1.2.3.x"));
	}

	@Test
	public void checkIntKeepsToItsBounds(){
		// Both bounds are inclusive, and -1 is returned for any failure.
		assertEquals(1, GlobalFunc.checkInt("1", 1, 65535));
		assertEquals(65535, GlobalFunc.checkInt("65535", 1, 65535));
		assertEquals(-1, GlobalFunc.checkInt("0", 1, 65535));
		assertEquals(-1, GlobalFunc.checkInt("65536", 1, 65535));
		// An upper bound of -1 turns the upper check off, so 70000 passes.
		assertEquals(70000, GlobalFunc.checkInt("70000", 1, -1));
		// A lower bound of -1 turns the lower check off, so -5 passes and is indistinguishable
		// from failure only when it is -1.
		assertEquals(-5, GlobalFunc.checkInt("-5", -1, 10));
		assertEquals(-1, GlobalFunc.checkInt("", 1, 10));
		assertEquals(-1, GlobalFunc.checkInt(null, 1, 10));
		assertEquals(-1, GlobalFunc.checkInt("12a", 1, 100));
	}

	@Test
	public void checkFormatWantsTheWholeHeader() throws IOException{
		// A valid 128-byte header: 0x55 0xAA, the type byte, and 0xAA 0x55 in its last two bytes.
		byte[] head = new byte[128];
		head[0] = (byte)0x55;
		head[1] = (byte)0xAA;
		head[2] = (byte)0xF2;
		head[126] = (byte)0xAA;
		head[127] = (byte)0x55;

		assertEquals(0, checkFormat(head, 0xF2));
		assertEquals(-1, checkFormat(head, 0xF1));
		// A 100-byte file has no whole header and is refused.
		assertEquals(-1, checkFormat(Arrays.copyOf(head, 100), 0xF2));
		head[127] = 0;
		assertEquals(-1, checkFormat(head, 0xF2));
		// only type 0xF2 needs the 0xAA 0x55 end
		head[2] = (byte)0xF1;
		assertEquals(0, checkFormat(head, 0xF1));
		// A missing file returns -1.
		assertEquals(-1, GlobalFunc.checkFormat(new File(tmp.getRoot(), "missing"), (byte)0xF2));
	}

	private int checkFormat(byte[] content, int type) throws IOException{
		File file = tmp.newFile();
		Files.write(file.toPath(), content);
		return GlobalFunc.checkFormat(file, (byte)type);
	}
}
