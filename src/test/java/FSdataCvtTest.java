/*
 * Packs small web folders with FSdataCvt.Convert and checks the fsdata.anf it writes. The convert
 * helper runs FSdataCvtGc after every run, passing whether it failed. The records helper walks the
 * packed records and compares each content part to its source file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FSdataCvtTest{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertPacksEveryPageBehindTheHeader() throws IOException{
		File src = tmp.newFolder("web");
		File out = tmp.newFolder("out");
		// The page names a 13-character file, which is packed along with the page.
		write(src, "index.html", "<html><img src=\"abcdefghi.gif\"></html>");
		write(src, "abcdefghi.gif", "GIF89a-picture");
		write(src, "note.plain", "plain text");

		// The output must pass the same header check as WETab's Upload.
		assertEquals(0, convert(src, out));
		File anf = new File(out, "fsdata.anf");
		assertEquals(0, GlobalFunc.checkFormat(anf, (byte)0xF2));
		assertEquals(new HashSet<String>(Arrays.asList("index.html", "abcdefghi.gif", "note.plain")), records(anf, src));
	}

	@Test
	public void skippedEntriesMoveNoAddress() throws IOException{
		File src = tmp.newFolder("web");
		write(src, "index.html", "<html>home</html>");
		write(src, "b.htm", "<html>b</html>");
		// A hidden file and a subfolder's page are not packed.
		write(src, ".hidden", "not packed");
		new File(src, "sub").mkdir();
		write(new File(src, "sub"), "c.htm", "not packed");

		// the second run also finds the first run's fsdata.anf in the folder
		assertEquals(0, convert(src, src));
		// The fsdata.anf from the first run is in the folder during the second, but is not packed.
		assertEquals(0, convert(src, src));
		assertEquals(new HashSet<String>(Arrays.asList("index.html", "b.htm")), records(new File(src, "fsdata.anf"), src));
	}

	@Test
	public void readOnlyPagesAreConverted() throws Exception{
		File src = tmp.newFolder("web");
		write(src, "index.html", "<html>home</html>");
		File page = new File(src, "index.html");
		page.setReadOnly();
		// root may still write a read-only file, but not an immutable one
		new ProcessBuilder("chattr", "+i", page.getPath()).start().waitFor();
		try{
			assertEquals(0, convert(src, tmp.newFolder("out")));
		}finally{
			// Clearing the flag in finally lets the temporary folder be deleted.
			new ProcessBuilder("chattr", "-i", page.getPath()).start().waitFor();
		}
	}

	@Test
	public void convertRefusesLongNamesAndMissingIndex() throws IOException{
		File src = tmp.newFolder("web");
		write(src, "a.htm", "<html>a</html>");
		// A folder without index.html gives -6.
		assertEquals(-6, convert(src, tmp.getRoot()));
		write(src, "index.html", "<html>home</html>");
		write(src, "abcdefghij.htm", "name of 14");
		// "abcdefghij.htm" is 14 characters and gives -4, where the 13-character "abcdefghi.gif"
		// above was packed.
		assertEquals(-4, convert(src, tmp.getRoot()));
	}

	private static int convert(File src, File out){
		int ret = FSdataCvt.Convert(src, out);
		FSdataCvt.FSdataCvtGc(ret != 0);
		return ret;
	}

	private static void write(File dir, String name, String content) throws IOException{
		Files.write(new File(dir, name).toPath(), content.getBytes("ISO-8859-1"));
	}

	private static int u16(byte[] b, int at){
		// A big-endian 16-bit value: bytes 0x02 0x80 give 640.
		return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
	}

	/**
	 * Follows the records from the first, checking that every address points where its part
	 * really is (address = file offset + 640), and returns the names packed.
	 */
	private static Set<String> records(File anf, File src) throws IOException{
		byte[] b = Files.readAllBytes(anf.toPath());
		Set<String> names = new HashSet<String>();
		// The first record follows the 128-byte header; its name starts 10 bytes later, at offset
		// 138, address 778.
		int rec = 128;

		while(true){
			int name = u16(b, rec + 2) - 640;
			int content = u16(b, rec + 4) - 640;
			int raw = u16(b, rec + 6) - 640;
			// The length at rec + 8 counts from the start of the content part, and raw..end holds
			// the source file's bytes.
			int end = content + u16(b, rec + 8);
			int nul = name;

			assertEquals(rec + 10, name);
			while(b[nul] != 0){
				nul++;
			}
			assertEquals('/', b[name]);
			assertEquals(nul + 1, content);
			String file = new String(b, name + 1, nul - name - 1, "ISO-8859-1");
			assertArrayEquals(Files.readAllBytes(new File(src, file).toPath()), Arrays.copyOfRange(b, raw, end));
			names.add(file);
			// A next address of 0 marks the last record, which must end the file.
			if(u16(b, rec) == 0){
				assertEquals(b.length, end);
				return names;
			}
			// Records follow one another: each next address is this record's end plus 640.
			assertEquals(end + 640, u16(b, rec));
			rec = end;
		}
	}
}
