/*
 * Packs every visible regular file of one directory, except .anf files, into a single output file
 * named fsdata.anf. The output is a fixed 128-byte block followed by one record per file. Each
 * record holds a 10-byte table of two-byte addresses, then the '/'-prefixed name with a NUL, then
 * an HTTP response header chosen by extension, then the file bytes. Convert creates the output,
 * then makefsdata writes the block through makeHeader and appends the records, each linked to the
 * next by address. The streams and the output File live in static fields shared across these
 * methods, so only one conversion can run at a time. FSdataCvtGc must be called after every
 * Convert, whatever it returned, to close them.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FSdataCvt{

	/**
	 * Reopened for each source file and closed at the end of that loop pass; an early return
	 * leaves the current one open until FSdataCvtGc.
	 */
	private static RandomAccessFile fsFileInput = null;
	private static RandomAccessFile anfFileOutput = null;
	private static File anfFile = null;
	/**
	 * Address that the first byte of the output file maps to; every Convert call resets it to 768.
	 */
	private static int BaseAddr;
	
	/**
	 * garbage collection
	 */
	public static void FSdataCvtGc(boolean remove){
		// Closes both streams, and with remove set also deletes the output file; the finally block
		// clears all three fields even when a close throws, so the next Convert starts from empty
		// state.
		try{
			if(fsFileInput != null) fsFileInput.close();
			if(anfFileOutput != null) anfFileOutput.close();
			if(anfFile != null) if(remove){
					anfFile.delete();
					DosExec.fileDelete(anfFile.getPath());
			}
			anfFile = null;			
		}catch(IOException e){
			e.printStackTrace();
		}catch(SecurityException e){		
			e.printStackTrace();
		}finally{
			fsFileInput = null;
			anfFileOutput = null;
			anfFile = null;
		}
	}
	
	
	/**
	 * Returns 0 on success or a negative code: -1 output not created, -2 fixed block not written,
	 * -3 any other failure or an empty source, -4 name over 14 characters, -5 output over 64640
	 * bytes, -6 no index.html, -7 user cancel.
	 */
	public static int Convert(File input, File output){
		BaseAddr = 768;
		if(CreateFile(output) < 0) return -1;
		else return makefsdata(input);
	}
	
	/**
	 * Creates output/fsdata.anf afresh, deleting any earlier copy first so it starts empty, and
	 * opens it read-write; returns 0, or -1 if any step throws.
	 */
	private static int CreateFile(File output){
		int i = -1;
		
		try{
			MgrMonitorProgress.set_Message("create fsdata.anf...");
			anfFile = new File(output, "fsdata.anf");
			if(anfFile.exists()) anfFile.delete();
			anfFile.createNewFile();
			anfFileOutput = new RandomAccessFile(anfFile, "rw");

			i = 0;	
		}catch(IOException e){
			e.printStackTrace();
			i = -1;	
		}catch(SecurityException e){
			e.printStackTrace();
			i = -1;	
		}catch(NullPointerException e){
			e.printStackTrace();
			i = -1;	
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			i = -1;	
		}catch(Throwable e){
			// any other failure keeps the error code
		}
		
		return i;
	}
	
	/**
	 * Writes a fixed 128-byte block at the very start of the output and returns 0, or -2 if the
	 * write fails; its length is why the first record starts at file offset 128.
	 */
	private static int makeHeader(){
		int i = -2;
		byte[] header = new byte[128];
		header[0] = (byte)0x55;
		header[1] = (byte)0xAA;
		header[2] = (byte)0xF2;
		header[3] = (byte)0x35;
		header[4] = (byte)0x07;
		header[5] = (byte)0x49;
		header[6] = (byte)0xAF;
		header[7] = (byte)0x85;
		header[8] = (byte)0x83;
		header[9] = (byte)0x65;
		header[10] = (byte)0x79;
		header[11] = (byte)0x37;
		header[12] = (byte)0xD1;
		header[13] = (byte)0xDD;
		header[14] = (byte)0xB7;
		header[15] = (byte)0x2B;
		header[16] = (byte)0x15;
		header[17] = (byte)0x47;
		header[18] = (byte)0xBB;
		header[19] = (byte)0x11;
		header[20] = (byte)0xB1;
		header[21] = (byte)0x77;
		header[22] = (byte)0x91;
		header[23] = (byte)0x39;
		header[24] = (byte)0xD9;
		header[25] = (byte)0x7F;
		header[26] = (byte)0x1D;
		header[27] = (byte)0x63;
		header[28] = (byte)0x9B;
		header[29] = (byte)0x4F;
		header[30] = (byte)0xD7;
		header[31] = (byte)0x55;
		header[32] = (byte)0xB9;
		header[33] = (byte)0x5F;
		header[34] = (byte)0x19;
		header[35] = (byte)0xCB;
		header[36] = (byte)0x23;
		header[37] = (byte)0x01;
		header[38] = (byte)0x13;
		header[39] = (byte)0x27;
		header[40] = (byte)0xEB;
		header[41] = (byte)0x15;
		header[42] = (byte)0x3B;
		header[43] = (byte)0x81;
		header[44] = (byte)0x59;
		header[45] = (byte)0xAD;
		header[46] = (byte)0x19;
		header[47] = (byte)0x8D;
		header[48] = (byte)0x99;
		header[49] = (byte)0xF1;
		header[50] = (byte)0x31;
		header[51] = (byte)0xA7;
		header[52] = (byte)0x19;
		header[53] = (byte)0x47;
		header[54] = (byte)0x35;
		header[55] = (byte)0xBF;
		header[56] = (byte)0x39;
		header[57] = (byte)0x99;
		header[58] = (byte)0x6D;
		header[59] = (byte)0x79;
		header[60] = (byte)0xCF;
		header[61] = (byte)0xB9;
		header[62] = (byte)0x93;
		header[63] = (byte)0xE1;
		header[64] = (byte)0x71;
		header[65] = (byte)0x99;
		header[66] = (byte)0xAD;
		header[67] = (byte)0xC5;
		header[68] = (byte)0x79;
		header[69] = (byte)0x25;
		header[70] = (byte)0x73;
		header[71] = (byte)0x29;
		header[72] = (byte)0xC7;
		header[73] = (byte)0x4D;
		header[74] = (byte)0x37;
		header[75] = (byte)0x2B;
		header[76] = (byte)0x9B;
		header[77] = (byte)0x17;
		header[78] = (byte)0x59;
		header[79] = (byte)0x49;
		header[80] = (byte)0xC9;
		header[81] = (byte)0xDD;
		header[82] = (byte)0xF5;
		header[83] = (byte)0xD9;
		header[84] = (byte)0x37;
		header[85] = (byte)0x25;
		header[86] = (byte)0x01;
		header[87] = (byte)0x19;
		header[88] = (byte)0x2B;
		header[89] = (byte)0x61;
		header[90] = (byte)0x05;
		header[91] = (byte)0x97;
		header[92] = (byte)0x5D;
		header[93] = (byte)0xF7;
		header[94] = (byte)0x75;
		header[95] = (byte)0xB7;
		header[96] = (byte)0x5F;
		header[97] = (byte)0xD9;
		header[98] = (byte)0x47;
		header[99] = (byte)0x69;
		header[100] = (byte)0x49;
		header[101] = (byte)0x97;
		header[102] = (byte)0x7F;
		header[103] = (byte)0x6F;
		header[104] = (byte)0x77;
		header[105] = (byte)0x6D;
		header[106] = (byte)0x17;
		header[107] = (byte)0x63;
		header[108] = (byte)0x57;
		header[109] = (byte)0x3D;
		header[110] = (byte)0xBD;
		header[111] = (byte)0xAB;
		header[112] = (byte)0xE3;
		header[113] = (byte)0x9B;
		header[114] = (byte)0xC1;
		header[115] = (byte)0x87;
		header[116] = (byte)0x4B;
		header[117] = (byte)0x45;
		header[118] = (byte)0x5D;
		header[119] = (byte)0x9D;
		header[120] = (byte)0x01;
		header[121] = (byte)0x03;
		header[122] = (byte)0xA1;
		header[123] = (byte)0x1F;
		header[124] = (byte)0x13;
		header[125] = (byte)0x78;
		header[126] = (byte)0xAA;
		header[127] = (byte)0x55;

		try{
			anfFileOutput.write(header);
			i = 0;
		}catch(IOException e){
			e.printStackTrace();
		}catch(Throwable e){
			// any other failure keeps the error code
		}finally{
			header = null;
		}
		
		return i;
	}
	
	/**
	 * Writes the fixed block, then one record per qualifying file in listFiles order, which the
	 * platform does not guarantee. Each record's 10-byte big-endian table holds: bytes 0-1, the
	 * next record's address; 2-3, the name's address; 4-5, the address just after the name's NUL;
	 * 6-7, the address of the file bytes; 8-9, the length of the header text plus the file bytes.
	 */
	private static int makefsdata(File input){
		int i = -3;
		int j, k, baseaddr;
		File[] files = null;
		File file = null;
		byte[] anfheader = null;
		byte[] web = null;
		String fullName = null;
		byte[] fullNameBytes = null;
		String extension = null;
		String httpHeader = null;
		byte[] httpHeaderBytes = null;
		boolean indexhtml = false;
		boolean isPlain = false;
		int contentstart;
		int p;
		long lastRecord = 0;

		if((i = makeHeader()) != 0) return i;
		// Reset so that any later failure, including one caught as Throwable, reports -3 rather
		// than the 0 the block write returned.
		i = -3;
		
		try{
			baseaddr = BaseAddr;
			anfheader = new byte[10];
			files = input.listFiles();	// 取得 input 底下所有檔案
			// A missing, unreadable or empty source directory gives -3.
			if((files == null) || (files.length == 0)) return -3;

			// loop for every file in current directory
			for(k = 0; k < files.length; k++){
				isPlain = false;
				file = files[k];
				
				// Subdirectories are not descended into, and directories and hidden files are
				// skipped without moving the address.
				if(file.isFile() && (!file.isHidden())){	// if files is file and not hidden
					if(!file.exists()) return -3;
					
					fullName ='/' + file.getName();
					MgrMonitorProgress.set_Message(new StringBuffer("converting...").append(fullName).toString());
					// Cancellation is checked once per file, before that file is read, so a cancel
					// takes effect at the next file.
					if(MgrMonitorProgress.cancelFlag == 1) return -7;	// user break
					
					// The first dot decides, so "/a.b.css" gives "b.css", which falls through to
					// octet-stream; the matching below is case-sensitive.
					if((p = fullName.indexOf('.')) != -1){	// get extension
						extension = fullName.substring(p + 1);
					}else{
						extension = "";
					}

					// Skips every .anf file, including the output itself when the source and
					// output directories are the same.
					if(extension.equals("anf")) continue;	// 跳過合併檔名稱
					// Only written records move the address. baseaddr now points just past this
					// record's 10-byte header. The first name sits at 768 + 10 = 778, which is file
					// offset 138, so address = file offset + 640.
					baseaddr += 10;		// 取得 fsdata 內容在合併檔中位置时, 需加上合併檔的標頭 offset
					// The limit counts the leading '/', so a file name may have at most 13
					// characters.
					if(fullName.length() > 14) return -4;	// full file name too long
					if(fullName.equals("/index.html")) indexhtml = true;
					fsFileInput = new RandomAccessFile(file, "r");	// get file content
					
					// The 256 spare bytes hold the name (at most 14 characters, so at most 42 bytes,
					// plus NUL) and the HTTP header text. For example, "/index.html" takes 11 bytes
					// plus NUL, so contentstart is 12.
					web = new byte[(int)file.length() + 256];
					fullNameBytes = fullName.getBytes();
					for(j = p = 0; j < fullNameBytes.length; j++) web[p++] = fullNameBytes[j];	// get full name
					web[p++] = '\0';
					fullNameBytes = null;
					contentstart = p;

					// Content-Length is the raw file size and does not include this header text.
					httpHeader = "HTTP/1.1 200 OK\r\n";
					httpHeader += ("Content-Length: " + Long.toString(file.length()) + "\r\n");

					if(extension.equals("htm") || extension.equals("html")){
						httpHeader += "Content-type: text/html\r\n";
					}else if(extension.equals("gif")){
						httpHeader += "Content-type: image/gif\r\n";
					}else if(extension.equals("png")){
						httpHeader += "Content-type: image/png\r\n";
					}else if( extension.equals("jpg")){
						httpHeader += "Content-type: image/jpeg\r\n";
					}else if(extension.equals("plain")){
						isPlain = true;
					}else{
						httpHeader += "Content-Type: application/octet-stream\r\n";
					}

					
					if(isPlain == false){	// 一般檔案加上附屬文字訊息
						httpHeader += "\r\n";
						httpHeaderBytes = httpHeader.getBytes();
						for(j = 0; j < httpHeader.length(); j++) web[p++] = httpHeaderBytes[j];	// get header message
						httpHeaderBytes = null;
					}
					
					// get file content
					for(j = 0; j < file.length(); j++) web[p++] = (byte)fsFileInput.read();

					// file anf header
					anfheader[2] = (byte)((baseaddr >> 8) & 0xFF);
					// Each address is split big-endian into two bytes, and the masks keep only its
					// low 16 bits. For example, a first record /index.html has baseaddr 778
					// (0x030A), so bytes 2-3 are 0x03 0x0A and bytes 4-5 hold 778 + 12 = 790.
					anfheader[3] = (byte)(baseaddr & 0xFF);
					anfheader[4] = (byte)(((baseaddr + contentstart) >> 8) & 0xFF);	// file content address
					anfheader[5] = (byte)((baseaddr + contentstart) & 0xFF);
										
					// For .plain files bytes 6-7 repeat bytes 4-5, because no header text lies
					// between the name and the content.
					if(isPlain == false){
						anfheader[6] = (byte)(((baseaddr + contentstart + httpHeader.length()) >> 8) & 0xFF);	// file handler address
						anfheader[7] = (byte)((baseaddr + contentstart + httpHeader.length()) & 0xFF);
					}else{ // txt plain file anf header, 直接 fh address 指向 file content address
						anfheader[6] = (byte)(((baseaddr + contentstart) >> 8) & 0xFF);	// file handler address
						anfheader[7] = (byte)((baseaddr + contentstart) & 0xFF);
					
					}
					// Counts the header text plus the file bytes, not the name; a 100-byte html
					// file with 60 bytes of header text gives 160.
					anfheader[8] = (byte)(((p - contentstart) >> 8) & 0xFF);	// file content length 
					anfheader[9] = (byte)((p - contentstart) & 0xFF);

					// get file content address of next file
					baseaddr = baseaddr + p;
					// baseaddr + p is the address of the next record's table, so bytes 0-1 chain
					// the records, and the next pass adds 10 to step past that table. Example: 778
					// + 12 + 60 + 100 = 950, which is file offset 310.
					anfheader[0] = (byte)((baseaddr >> 8) & 0xFF);
					anfheader[1] = (byte)(baseaddr & 0xFF);
					
					// output all to anf file
					lastRecord = anfFileOutput.getFilePointer();
					anfFileOutput.write(anfheader);
					anfFileOutput.write(web, 0 , p);

					// Checked only after each write. Since 64640 + 640 = 65280, every address
					// written so far fits in two bytes; the record that crosses the limit makes
					// the call return -5.
					if(anfFileOutput.length() > 64640L) return -5;
					if(fsFileInput != null) fsFileInput.close();
				}
			}
			
			// index.html must be among the converted files; otherwise the call returns -6 and the
			// chain is left unterminated.
			if(indexhtml == false) return -6;
			// the last written record ends the chain
			anfFileOutput.seek(lastRecord);
			// writeShort writes two big-endian bytes, so this clears bytes 0-1 of that record's
			// table.
			anfFileOutput.writeShort(0);

			fsFileInput = null;
			i = 0;	// ok
		}catch(IOException e){
			e.printStackTrace();
			i = -3;
		}catch(SecurityException e){
			e.printStackTrace();
			i = -3;
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			i = -3;
		}catch(Throwable e){
			// any other failure keeps the error code
		}finally{
			file = null;
			files = null;
			anfheader = null;
			web = null;
			fullName = null;
			fullNameBytes = null;
			extension = null;
			httpHeader = null;
			httpHeaderBytes = null;
		}

		return i;
	}

}
