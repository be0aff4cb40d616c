/*
 * Builds a fixed 1125-byte array at run time by searching, one index at a time, for the byte value
 * that makes a truncated SHA-1 of the whole buffer equal an expected integer. sha1_32 reduces any
 * byte array to the first four digest bytes read as a big-endian int, and getAuthPack calls it
 * after every trial write into its buffer. The two methods share no fields. The only state is the
 * local buffer, which each search step changes in place and the next step hashes, so the steps
 * must run strictly in index order. Each call builds and returns a new array.
 */
package qsbk.app.live.faceu;

import java.security.MessageDigest;

/**
 * Holds only static methods and no fields, so it needs no instance and keeps nothing between
 * calls.
 */
public class Auth {

	/**
	 * Returns the first 32 bits of the SHA-1 digest of ba, with digest byte 0 as the most
	 * significant. Masking each byte with 0xff stops sign extension, so the four shifted parts
	 * occupy separate bit ranges and adding them gives the same result as OR-ing them. For
	 * example, digest bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678, which is 305419896. A first
	 * byte of 0x80 or above makes the result negative. Any exception from the digest step is
	 * swallowed.
	 */
	public static int sha1_32(byte[] ba) {
		// Four zero bytes are the fallback: if the digest call throws, b keeps this value and the
		// method returns 0. The array needs at least four entries because the return expression
		// always reads indices 0 to 3.
		byte[] b = {0,0,0,0};
		try{			
			// The 20-byte SHA-1 digest replaces the fallback, and only its first four bytes are
			// used below. A new MessageDigest is obtained on every call, so no digest object is
			// shared between calls.
			b = MessageDigest.getInstance("SHA1").digest(ba);
			
		}catch(Exception ex){
			// 摘要失败时返回 0
		}
		
		// Byte 0 is shifted by 24, byte 1 by 16, byte 2 by 8 and byte 3 not at all. With the
		// fallback array this is 0 + 0 + 0 + 0 = 0. No expected value in getAuthPack is 0, so a
		// failing digest makes every search step miss.
		return ((b[0] & 0xff) << 24) +
		       ((b[1] & 0xff) << 16) +
		       ((b[2] & 0xff) << 8) +
		       ((b[3] & 0xff) << 0) ;
		       
	}
	
	
	// 逐字节在给定范围内尝试取值，直到整个缓冲区的 sha1_32 与期望值相同
	 public static byte[] getAuthPack() {
		// Every element starts at 0. Each expected value below was taken over the full 1125 bytes
		// with the not-yet-searched bytes still 0, so changing the length or prefilling the array
		// changes every hash and makes every step miss. The array is allocated on each call, so
		// each caller gets its own copy, and each call repeats the whole search at a cost of one
		// SHA-1 over 1125 bytes per candidate tried.
		byte[] ba = new byte[1125];
		
		
		// Every block has the same shape: write a candidate into one index, hash the whole buffer,
		// and stop at the first candidate whose hash equals the target. The upper bound is
		// exclusive, so this block tries 93 through 108, sixteen values. If none matches, the loop
		// ends after writing 108 and that value stays, and it then feeds into every later hash.
		for(int i = 93; i < 109; i ++ ) {
			// The cast keeps the low 8 bits. Every loop range in this method stays within -128 to
			// 127, so the stored byte always equals i.
			ba[0] = (byte)i;
			// The hash covers ba[0] and the 1124 zero bytes after it, so whether it matches
			// depends on the array length as well as on this byte. Sixteen candidates here cost up
			// to 16 × 1125 = 18000 hashed bytes.
			if( sha1_32(ba) == -1087672527 ) {
				// Leaving the loop here keeps the matching value in ba[0]. Without the break the
				// loop would keep overwriting the byte up to 108.
				break;
			}
		}
		// Tries -102, -101 and -100. This target was computed with ba[0] already set, so this step
		// can only succeed if the previous one matched, and the same holds for every later block.
		for(int i = -102; i < -99; i ++ ) {
			ba[1] = (byte)i;
			if( sha1_32(ba) == -2129909484 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 65.
		for(int i = 49; i < 66; i ++ ) {
			ba[2] = (byte)i;
			if( sha1_32(ba) == 1733270077 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 97.
		for(int i = 95; i < 98; i ++ ) {
			ba[3] = (byte)i;
			if( sha1_32(ba) == 1409736006 ) {
				break;
			}
		}
		
		// This range crosses zero, -12 to 1, which is 14 tries; a miss keeps 1.
		for(int i = -12; i < 2; i ++ ) {
			ba[4] = (byte)i;
			if( sha1_32(ba) == -1888498605 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -11.
		for(int i = -36; i < -10; i ++ ) {
			ba[5] = (byte)i;
			if( sha1_32(ba) == -1624736008 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -17.
		for(int i = -28; i < -16; i ++ ) {
			ba[6] = (byte)i;
			if( sha1_32(ba) == 343073951 ) {
				break;
			}
		}
		
		// Tries 30; a miss keeps -58.
		for(int i = -87; i < -57; i ++ ) {
			ba[7] = (byte)i;
			if( sha1_32(ba) == 471201282 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -44.
		for(int i = -61; i < -43; i ++ ) {
			ba[8] = (byte)i;
			if( sha1_32(ba) == -1113951230 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -69.
		for(int i = -90; i < -68; i ++ ) {
			ba[9] = (byte)i;
			if( sha1_32(ba) == -1972643476 ) {
				break;
			}
		}
		
		// Tries 30; a miss keeps -60.
		for(int i = -89; i < -59; i ++ ) {
			ba[10] = (byte)i;
			if( sha1_32(ba) == 1788539498 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 41.
		for(int i = 39; i < 42; i ++ ) {
			ba[11] = (byte)i;
			if( sha1_32(ba) == 1298426105 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 55.
		for(int i = 39; i < 56; i ++ ) {
			ba[12] = (byte)i;
			if( sha1_32(ba) == 400358262 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 98.
		for(int i = 74; i < 99; i ++ ) {
			ba[13] = (byte)i;
			if( sha1_32(ba) == -1707512962 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 56.
		for(int i = 36; i < 57; i ++ ) {
			ba[14] = (byte)i;
			if( sha1_32(ba) == -1035089681 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -4.
		for(int i = -13; i < -3; i ++ ) {
			ba[15] = (byte)i;
			if( sha1_32(ba) == -822119616 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 126.
		for(int i = 119; i < 127; i ++ ) {
			ba[16] = (byte)i;
			if( sha1_32(ba) == 1520614729 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -48.
		for(int i = -65; i < -47; i ++ ) {
			ba[17] = (byte)i;
			if( sha1_32(ba) == 1957885326 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -22.
		for(int i = -33; i < -21; i ++ ) {
			ba[18] = (byte)i;
			if( sha1_32(ba) == -1129706989 ) {
				break;
			}
		}
		
		// The exclusive bound 128 makes 127, the largest byte value, the last candidate, so this
		// block tries 8 values. A bound of 129 would make the cast wrap to -128.
		for(int i = 120; i < 128; i ++ ) {
			ba[19] = (byte)i;
			if( sha1_32(ba) == 1317453092 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 18.
		for(int i = 12; i < 19; i ++ ) {
			ba[20] = (byte)i;
			if( sha1_32(ba) == -460739299 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -18.
		for(int i = -36; i < -17; i ++ ) {
			ba[21] = (byte)i;
			if( sha1_32(ba) == 20821171 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 12.
		for(int i = -1; i < 13; i ++ ) {
			ba[22] = (byte)i;
			if( sha1_32(ba) == 963245583 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 106.
		for(int i = 92; i < 107; i ++ ) {
			ba[23] = (byte)i;
			if( sha1_32(ba) == 333723783 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 104.
		for(int i = 86; i < 105; i ++ ) {
			ba[24] = (byte)i;
			if( sha1_32(ba) == -958336680 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -59.
		for(int i = -83; i < -58; i ++ ) {
			ba[25] = (byte)i;
			if( sha1_32(ba) == 294815387 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 57.
		for(int i = 46; i < 58; i ++ ) {
			ba[26] = (byte)i;
			if( sha1_32(ba) == 1225035887 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps 8.
		for(int i = -20; i < 9; i ++ ) {
			ba[27] = (byte)i;
			if( sha1_32(ba) == 371352416 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -82.
		for(int i = -93; i < -81; i ++ ) {
			ba[28] = (byte)i;
			if( sha1_32(ba) == 2095717788 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -43.
		for(int i = -58; i < -42; i ++ ) {
			ba[29] = (byte)i;
			if( sha1_32(ba) == 453078217 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -93.
		for(int i = -108; i < -92; i ++ ) {
			ba[30] = (byte)i;
			if( sha1_32(ba) == 195559995 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -71.
		for(int i = -92; i < -70; i ++ ) {
			ba[31] = (byte)i;
			if( sha1_32(ba) == -748306756 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 4.
		for(int i = -17; i < 5; i ++ ) {
			ba[32] = (byte)i;
			if( sha1_32(ba) == 449289691 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 48.
		for(int i = 28; i < 49; i ++ ) {
			ba[33] = (byte)i;
			if( sha1_32(ba) == -1977339086 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -75.
		for(int i = -89; i < -74; i ++ ) {
			ba[34] = (byte)i;
			if( sha1_32(ba) == 1227818502 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -72.
		for(int i = -93; i < -71; i ++ ) {
			ba[35] = (byte)i;
			if( sha1_32(ba) == -103849368 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 118.
		for(int i = 107; i < 119; i ++ ) {
			ba[36] = (byte)i;
			if( sha1_32(ba) == -1925104273 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 6.
		for(int i = -11; i < 7; i ++ ) {
			ba[37] = (byte)i;
			if( sha1_32(ba) == -1965215897 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -114.
		for(int i = -121; i < -113; i ++ ) {
			ba[38] = (byte)i;
			if( sha1_32(ba) == 922761285 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 2.
		for(int i = -23; i < 3; i ++ ) {
			ba[39] = (byte)i;
			if( sha1_32(ba) == -226070081 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -94.
		for(int i = -110; i < -93; i ++ ) {
			ba[40] = (byte)i;
			if( sha1_32(ba) == -308445288 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 118.
		for(int i = 105; i < 119; i ++ ) {
			ba[41] = (byte)i;
			if( sha1_32(ba) == 405744047 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 109.
		for(int i = 97; i < 110; i ++ ) {
			ba[42] = (byte)i;
			if( sha1_32(ba) == 1657846989 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -54.
		for(int i = -73; i < -53; i ++ ) {
			ba[43] = (byte)i;
			if( sha1_32(ba) == -847603604 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -97.
		for(int i = -110; i < -96; i ++ ) {
			ba[44] = (byte)i;
			if( sha1_32(ba) == 2043373487 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -31.
		for(int i = -55; i < -30; i ++ ) {
			ba[45] = (byte)i;
			if( sha1_32(ba) == -864263730 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 97.
		for(int i = 93; i < 98; i ++ ) {
			ba[46] = (byte)i;
			if( sha1_32(ba) == 197000382 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -104.
		for(int i = -118; i < -103; i ++ ) {
			ba[47] = (byte)i;
			if( sha1_32(ba) == -854628962 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -24.
		for(int i = -33; i < -23; i ++ ) {
			ba[48] = (byte)i;
			if( sha1_32(ba) == 1164851200 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 114.
		for(int i = 96; i < 115; i ++ ) {
			ba[49] = (byte)i;
			if( sha1_32(ba) == -700697270 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 39.
		for(int i = 29; i < 40; i ++ ) {
			ba[50] = (byte)i;
			if( sha1_32(ba) == -1138225507 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -23.
		for(int i = -40; i < -22; i ++ ) {
			ba[51] = (byte)i;
			if( sha1_32(ba) == -996891339 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 49.
		for(int i = 38; i < 50; i ++ ) {
			ba[52] = (byte)i;
			if( sha1_32(ba) == -423735221 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 90.
		for(int i = 84; i < 91; i ++ ) {
			ba[53] = (byte)i;
			if( sha1_32(ba) == -217080332 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 61.
		for(int i = 45; i < 62; i ++ ) {
			ba[54] = (byte)i;
			if( sha1_32(ba) == -1022443951 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 63.
		for(int i = 50; i < 64; i ++ ) {
			ba[55] = (byte)i;
			if( sha1_32(ba) == -848440888 ) {
				break;
			}
		}
		
		// Starts at -128, the smallest byte value, so the cast needs no wrap at this end either.
		// Tries 15; a miss keeps -114.
		for(int i = -128; i < -113; i ++ ) {
			ba[56] = (byte)i;
			if( sha1_32(ba) == -975009928 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 25.
		for(int i = -2; i < 26; i ++ ) {
			ba[57] = (byte)i;
			if( sha1_32(ba) == 803840068 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 97.
		for(int i = 71; i < 98; i ++ ) {
			ba[58] = (byte)i;
			if( sha1_32(ba) == -436871691 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -89.
		for(int i = -103; i < -88; i ++ ) {
			ba[59] = (byte)i;
			if( sha1_32(ba) == 1026180776 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 80.
		for(int i = 61; i < 81; i ++ ) {
			ba[60] = (byte)i;
			if( sha1_32(ba) == -982602378 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -46.
		for(int i = -49; i < -45; i ++ ) {
			ba[61] = (byte)i;
			if( sha1_32(ba) == -2115048886 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -39.
		for(int i = -58; i < -38; i ++ ) {
			ba[62] = (byte)i;
			if( sha1_32(ba) == 1734799271 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 125.
		for(int i = 108; i < 126; i ++ ) {
			ba[63] = (byte)i;
			if( sha1_32(ba) == 115478984 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -97.
		for(int i = -123; i < -96; i ++ ) {
			ba[64] = (byte)i;
			if( sha1_32(ba) == 1356638883 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 108.
		for(int i = 92; i < 109; i ++ ) {
			ba[65] = (byte)i;
			if( sha1_32(ba) == -421914325 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 117.
		for(int i = 104; i < 118; i ++ ) {
			ba[66] = (byte)i;
			if( sha1_32(ba) == -564288139 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 127.
		for(int i = 111; i < 128; i ++ ) {
			ba[67] = (byte)i;
			if( sha1_32(ba) == -76112950 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -95.
		for(int i = -121; i < -94; i ++ ) {
			ba[68] = (byte)i;
			if( sha1_32(ba) == 503909652 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -10.
		for(int i = -22; i < -9; i ++ ) {
			ba[69] = (byte)i;
			if( sha1_32(ba) == -2141853669 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -7.
		for(int i = -13; i < -6; i ++ ) {
			ba[70] = (byte)i;
			if( sha1_32(ba) == 1244647315 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps -100.
		for(int i = -127; i < -99; i ++ ) {
			ba[71] = (byte)i;
			if( sha1_32(ba) == 1110206575 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -83.
		for(int i = -91; i < -82; i ++ ) {
			ba[72] = (byte)i;
			if( sha1_32(ba) == -1311989104 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 23.
		for(int i = 6; i < 24; i ++ ) {
			ba[73] = (byte)i;
			if( sha1_32(ba) == 1845061072 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 75.
		for(int i = 62; i < 76; i ++ ) {
			ba[74] = (byte)i;
			if( sha1_32(ba) == 1746246513 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -8.
		for(int i = -21; i < -7; i ++ ) {
			ba[75] = (byte)i;
			if( sha1_32(ba) == 999082885 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -12.
		for(int i = -20; i < -11; i ++ ) {
			ba[76] = (byte)i;
			if( sha1_32(ba) == 941354762 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 52.
		for(int i = 37; i < 53; i ++ ) {
			ba[77] = (byte)i;
			if( sha1_32(ba) == -1663705051 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 4.
		for(int i = -19; i < 5; i ++ ) {
			ba[78] = (byte)i;
			if( sha1_32(ba) == 1157837984 ) {
				break;
			}
		}
		
		// Tries only 114 and 115; a miss keeps 115.
		for(int i = 114; i < 116; i ++ ) {
			ba[79] = (byte)i;
			if( sha1_32(ba) == 640450865 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -97.
		for(int i = -108; i < -96; i ++ ) {
			ba[80] = (byte)i;
			if( sha1_32(ba) == -593179727 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -6.
		for(int i = -32; i < -5; i ++ ) {
			ba[81] = (byte)i;
			if( sha1_32(ba) == -1230195717 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -69.
		for(int i = -80; i < -68; i ++ ) {
			ba[82] = (byte)i;
			if( sha1_32(ba) == -613039328 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 120.
		for(int i = 102; i < 121; i ++ ) {
			ba[83] = (byte)i;
			if( sha1_32(ba) == 1841087348 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 52.
		for(int i = 48; i < 53; i ++ ) {
			ba[84] = (byte)i;
			if( sha1_32(ba) == -2058875862 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -21.
		for(int i = -33; i < -20; i ++ ) {
			ba[85] = (byte)i;
			if( sha1_32(ba) == -500470939 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 127.
		for(int i = 101; i < 128; i ++ ) {
			ba[86] = (byte)i;
			if( sha1_32(ba) == -109642497 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -55.
		for(int i = -78; i < -54; i ++ ) {
			ba[87] = (byte)i;
			if( sha1_32(ba) == 1449108597 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 28.
		for(int i = 18; i < 29; i ++ ) {
			ba[88] = (byte)i;
			if( sha1_32(ba) == 480522093 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 44.
		for(int i = 20; i < 45; i ++ ) {
			ba[89] = (byte)i;
			if( sha1_32(ba) == -730096404 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -113.
		for(int i = -126; i < -112; i ++ ) {
			ba[90] = (byte)i;
			if( sha1_32(ba) == 141792366 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 12.
		for(int i = -2; i < 13; i ++ ) {
			ba[91] = (byte)i;
			if( sha1_32(ba) == 554050214 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -115.
		for(int i = -128; i < -114; i ++ ) {
			ba[92] = (byte)i;
			if( sha1_32(ba) == -258696276 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 57.
		for(int i = 44; i < 58; i ++ ) {
			ba[93] = (byte)i;
			if( sha1_32(ba) == -34263214 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 87.
		for(int i = 72; i < 88; i ++ ) {
			ba[94] = (byte)i;
			if( sha1_32(ba) == 1273043396 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 22.
		for(int i = 15; i < 23; i ++ ) {
			ba[95] = (byte)i;
			if( sha1_32(ba) == -165494508 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -81.
		for(int i = -107; i < -80; i ++ ) {
			ba[96] = (byte)i;
			if( sha1_32(ba) == 2000731927 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -98.
		for(int i = -122; i < -97; i ++ ) {
			ba[97] = (byte)i;
			if( sha1_32(ba) == -300048177 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -72.
		for(int i = -89; i < -71; i ++ ) {
			ba[98] = (byte)i;
			if( sha1_32(ba) == -1673125805 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -99.
		for(int i = -118; i < -98; i ++ ) {
			ba[99] = (byte)i;
			if( sha1_32(ba) == -1593754819 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 100.
		for(int i = 89; i < 101; i ++ ) {
			ba[100] = (byte)i;
			if( sha1_32(ba) == -622137120 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -89.
		for(int i = -114; i < -88; i ++ ) {
			ba[101] = (byte)i;
			if( sha1_32(ba) == -293349994 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -79. The next block looks for this same target.
		for(int i = -105; i < -78; i ++ ) {
			ba[102] = (byte)i;
			if( sha1_32(ba) == -1098302484 ) {
				break;
			}
		}
		
		// The target repeats the previous block's, so the match is a value that leaves the
		// truncated hash the same as it was before this index was written. Tries 17; a miss keeps
		// 7.
		for(int i = -9; i < 8; i ++ ) {
			ba[103] = (byte)i;
			if( sha1_32(ba) == -1098302484 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -104.
		for(int i = -125; i < -103; i ++ ) {
			ba[104] = (byte)i;
			if( sha1_32(ba) == -2008722911 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 24.
		for(int i = 9; i < 25; i ++ ) {
			ba[105] = (byte)i;
			if( sha1_32(ba) == -608471350 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 102.
		for(int i = 95; i < 103; i ++ ) {
			ba[106] = (byte)i;
			if( sha1_32(ba) == 549233035 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -68.
		for(int i = -79; i < -67; i ++ ) {
			ba[107] = (byte)i;
			if( sha1_32(ba) == -1352743207 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 103.
		for(int i = 89; i < 104; i ++ ) {
			ba[108] = (byte)i;
			if( sha1_32(ba) == -842103637 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 103.
		for(int i = 86; i < 104; i ++ ) {
			ba[109] = (byte)i;
			if( sha1_32(ba) == 2086535364 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 95.
		for(int i = 88; i < 96; i ++ ) {
			ba[110] = (byte)i;
			if( sha1_32(ba) == -862424602 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -7.
		for(int i = -9; i < -6; i ++ ) {
			ba[111] = (byte)i;
			if( sha1_32(ba) == 1619397617 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -108.
		for(int i = -124; i < -107; i ++ ) {
			ba[112] = (byte)i;
			if( sha1_32(ba) == 1533448274 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 84.
		for(int i = 70; i < 85; i ++ ) {
			ba[113] = (byte)i;
			if( sha1_32(ba) == 447078334 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 57.
		for(int i = 37; i < 58; i ++ ) {
			ba[114] = (byte)i;
			if( sha1_32(ba) == 534431260 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 30.
		for(int i = 21; i < 31; i ++ ) {
			ba[115] = (byte)i;
			if( sha1_32(ba) == 1272750980 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 100.
		for(int i = 84; i < 101; i ++ ) {
			ba[116] = (byte)i;
			if( sha1_32(ba) == -758766422 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -7.
		for(int i = -28; i < -6; i ++ ) {
			ba[117] = (byte)i;
			if( sha1_32(ba) == 1038956875 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -76.
		for(int i = -78; i < -75; i ++ ) {
			ba[118] = (byte)i;
			if( sha1_32(ba) == 79531140 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 75.
		for(int i = 68; i < 76; i ++ ) {
			ba[119] = (byte)i;
			if( sha1_32(ba) == -1306859887 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps -9.
		for(int i = -37; i < -8; i ++ ) {
			ba[120] = (byte)i;
			if( sha1_32(ba) == 60317185 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps -28.
		for(int i = -55; i < -27; i ++ ) {
			ba[121] = (byte)i;
			if( sha1_32(ba) == -6831963 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 96.
		for(int i = 87; i < 97; i ++ ) {
			ba[122] = (byte)i;
			if( sha1_32(ba) == -411314861 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 106.
		for(int i = 86; i < 107; i ++ ) {
			ba[123] = (byte)i;
			if( sha1_32(ba) == -1822653084 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 104.
		for(int i = 77; i < 105; i ++ ) {
			ba[124] = (byte)i;
			if( sha1_32(ba) == -589896766 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 16.
		for(int i = 8; i < 17; i ++ ) {
			ba[125] = (byte)i;
			if( sha1_32(ba) == 148594093 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 62.
		for(int i = 57; i < 63; i ++ ) {
			ba[126] = (byte)i;
			if( sha1_32(ba) == -324293552 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 95.
		for(int i = 86; i < 96; i ++ ) {
			ba[127] = (byte)i;
			if( sha1_32(ba) == 938962564 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 80.
		for(int i = 59; i < 81; i ++ ) {
			ba[128] = (byte)i;
			if( sha1_32(ba) == 1692674654 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -105.
		for(int i = -114; i < -104; i ++ ) {
			ba[129] = (byte)i;
			if( sha1_32(ba) == -511366606 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 82.
		for(int i = 68; i < 83; i ++ ) {
			ba[130] = (byte)i;
			if( sha1_32(ba) == 1776239555 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 28.
		for(int i = 4; i < 29; i ++ ) {
			ba[131] = (byte)i;
			if( sha1_32(ba) == -464046634 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -35.
		for(int i = -52; i < -34; i ++ ) {
			ba[132] = (byte)i;
			if( sha1_32(ba) == -930647726 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 53.
		for(int i = 39; i < 54; i ++ ) {
			ba[133] = (byte)i;
			if( sha1_32(ba) == -98565061 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -49.
		for(int i = -55; i < -48; i ++ ) {
			ba[134] = (byte)i;
			if( sha1_32(ba) == 1722905687 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 76.
		for(int i = 54; i < 77; i ++ ) {
			ba[135] = (byte)i;
			if( sha1_32(ba) == 168974387 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 40.
		for(int i = 22; i < 41; i ++ ) {
			ba[136] = (byte)i;
			if( sha1_32(ba) == -1165070022 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 34.
		for(int i = 9; i < 35; i ++ ) {
			ba[137] = (byte)i;
			if( sha1_32(ba) == -1955103932 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -86.
		for(int i = -103; i < -85; i ++ ) {
			ba[138] = (byte)i;
			if( sha1_32(ba) == -437245326 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 78.
		for(int i = 70; i < 79; i ++ ) {
			ba[139] = (byte)i;
			if( sha1_32(ba) == -535380370 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -8.
		for(int i = -14; i < -7; i ++ ) {
			ba[140] = (byte)i;
			if( sha1_32(ba) == 441332688 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 94.
		for(int i = 76; i < 95; i ++ ) {
			ba[141] = (byte)i;
			if( sha1_32(ba) == 1903474718 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 97.
		for(int i = 87; i < 98; i ++ ) {
			ba[142] = (byte)i;
			if( sha1_32(ba) == 1277406096 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 105.
		for(int i = 78; i < 106; i ++ ) {
			ba[143] = (byte)i;
			if( sha1_32(ba) == -781961106 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps -69.
		for(int i = -96; i < -68; i ++ ) {
			ba[144] = (byte)i;
			if( sha1_32(ba) == -1078389879 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -101.
		for(int i = -111; i < -100; i ++ ) {
			ba[145] = (byte)i;
			if( sha1_32(ba) == 2062496091 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -52.
		for(int i = -73; i < -51; i ++ ) {
			ba[146] = (byte)i;
			if( sha1_32(ba) == -1353296428 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -32.
		for(int i = -40; i < -31; i ++ ) {
			ba[147] = (byte)i;
			if( sha1_32(ba) == -588366286 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -102.
		for(int i = -123; i < -101; i ++ ) {
			ba[148] = (byte)i;
			if( sha1_32(ba) == 1629312947 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -40.
		for(int i = -54; i < -39; i ++ ) {
			ba[149] = (byte)i;
			if( sha1_32(ba) == 1112346546 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -51.
		for(int i = -68; i < -50; i ++ ) {
			ba[150] = (byte)i;
			if( sha1_32(ba) == 761484369 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -19.
		for(int i = -41; i < -18; i ++ ) {
			ba[151] = (byte)i;
			if( sha1_32(ba) == -957715178 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 78.
		for(int i = 60; i < 79; i ++ ) {
			ba[152] = (byte)i;
			if( sha1_32(ba) == 1811939608 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 60.
		for(int i = 50; i < 61; i ++ ) {
			ba[153] = (byte)i;
			if( sha1_32(ba) == 988457604 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 103.
		for(int i = 81; i < 104; i ++ ) {
			ba[154] = (byte)i;
			if( sha1_32(ba) == -40065142 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 100.
		for(int i = 85; i < 101; i ++ ) {
			ba[155] = (byte)i;
			if( sha1_32(ba) == -1190704268 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -77.
		for(int i = -96; i < -76; i ++ ) {
			ba[156] = (byte)i;
			if( sha1_32(ba) == -496700333 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -71.
		for(int i = -95; i < -70; i ++ ) {
			ba[157] = (byte)i;
			if( sha1_32(ba) == -908603409 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 119.
		for(int i = 109; i < 120; i ++ ) {
			ba[158] = (byte)i;
			if( sha1_32(ba) == 2110649137 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -68.
		for(int i = -81; i < -67; i ++ ) {
			ba[159] = (byte)i;
			if( sha1_32(ba) == 9647124 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -40.
		for(int i = -50; i < -39; i ++ ) {
			ba[160] = (byte)i;
			if( sha1_32(ba) == 329630420 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -58.
		for(int i = -70; i < -57; i ++ ) {
			ba[161] = (byte)i;
			if( sha1_32(ba) == 1307062258 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 107.
		for(int i = 97; i < 108; i ++ ) {
			ba[162] = (byte)i;
			if( sha1_32(ba) == -627478905 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 127.
		for(int i = 111; i < 128; i ++ ) {
			ba[163] = (byte)i;
			if( sha1_32(ba) == 689217505 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 104.
		for(int i = 94; i < 105; i ++ ) {
			ba[164] = (byte)i;
			if( sha1_32(ba) == -1254027794 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -117.
		for(int i = -126; i < -116; i ++ ) {
			ba[165] = (byte)i;
			if( sha1_32(ba) == -1375287426 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 41.
		for(int i = 21; i < 42; i ++ ) {
			ba[166] = (byte)i;
			if( sha1_32(ba) == -826459248 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 27.
		for(int i = 13; i < 28; i ++ ) {
			ba[167] = (byte)i;
			if( sha1_32(ba) == 1665945695 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 76.
		for(int i = 62; i < 77; i ++ ) {
			ba[168] = (byte)i;
			if( sha1_32(ba) == -501187389 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 64.
		for(int i = 51; i < 65; i ++ ) {
			ba[169] = (byte)i;
			if( sha1_32(ba) == 21368590 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps 44.
		for(int i = 16; i < 45; i ++ ) {
			ba[170] = (byte)i;
			if( sha1_32(ba) == 1078557828 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -16.
		for(int i = -30; i < -15; i ++ ) {
			ba[171] = (byte)i;
			if( sha1_32(ba) == -1539786341 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 46.
		for(int i = 34; i < 47; i ++ ) {
			ba[172] = (byte)i;
			if( sha1_32(ba) == 649321461 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -82.
		for(int i = -99; i < -81; i ++ ) {
			ba[173] = (byte)i;
			if( sha1_32(ba) == 137511375 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 8.
		for(int i = -3; i < 9; i ++ ) {
			ba[174] = (byte)i;
			if( sha1_32(ba) == 724011828 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -123.
		for(int i = -128; i < -122; i ++ ) {
			ba[175] = (byte)i;
			if( sha1_32(ba) == -1793304777 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -75.
		for(int i = -86; i < -74; i ++ ) {
			ba[176] = (byte)i;
			if( sha1_32(ba) == 1501610049 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 28.
		for(int i = 13; i < 29; i ++ ) {
			ba[177] = (byte)i;
			if( sha1_32(ba) == -1720365030 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -29.
		for(int i = -44; i < -28; i ++ ) {
			ba[178] = (byte)i;
			if( sha1_32(ba) == -1397036272 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -73.
		for(int i = -85; i < -72; i ++ ) {
			ba[179] = (byte)i;
			if( sha1_32(ba) == 747843203 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -72.
		for(int i = -89; i < -71; i ++ ) {
			ba[180] = (byte)i;
			if( sha1_32(ba) == -1309360825 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -37.
		for(int i = -47; i < -36; i ++ ) {
			ba[181] = (byte)i;
			if( sha1_32(ba) == 274634745 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -84.
		for(int i = -101; i < -83; i ++ ) {
			ba[182] = (byte)i;
			if( sha1_32(ba) == -1785039201 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 65.
		for(int i = 50; i < 66; i ++ ) {
			ba[183] = (byte)i;
			if( sha1_32(ba) == -126573343 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 125.
		for(int i = 109; i < 126; i ++ ) {
			ba[184] = (byte)i;
			if( sha1_32(ba) == 2074495251 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -3.
		for(int i = -25; i < -2; i ++ ) {
			ba[185] = (byte)i;
			if( sha1_32(ba) == -1505494278 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 36.
		for(int i = 25; i < 37; i ++ ) {
			ba[186] = (byte)i;
			if( sha1_32(ba) == -1008977071 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -70.
		for(int i = -78; i < -69; i ++ ) {
			ba[187] = (byte)i;
			if( sha1_32(ba) == -1484138809 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -43.
		for(int i = -46; i < -42; i ++ ) {
			ba[188] = (byte)i;
			if( sha1_32(ba) == -1974172365 ) {
				break;
			}
		}
		
		// The range holds a single candidate, so the body runs once and the byte keeps that value
		// whether or not the hash matches; the comparison cannot change the result.
		for(int i = 74; i < 75; i ++ ) {
			ba[189] = (byte)i;
			if( sha1_32(ba) == 430163978 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 13.
		for(int i = 2; i < 14; i ++ ) {
			ba[190] = (byte)i;
			if( sha1_32(ba) == 786005298 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -89.
		for(int i = -93; i < -88; i ++ ) {
			ba[191] = (byte)i;
			if( sha1_32(ba) == -2002832421 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 96.
		for(int i = 75; i < 97; i ++ ) {
			ba[192] = (byte)i;
			if( sha1_32(ba) == 309440749 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 28.
		for(int i = 10; i < 29; i ++ ) {
			ba[193] = (byte)i;
			if( sha1_32(ba) == 2096914382 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps 65.
		for(int i = 62; i < 66; i ++ ) {
			ba[194] = (byte)i;
			if( sha1_32(ba) == 1039221437 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 6.
		for(int i = -13; i < 7; i ++ ) {
			ba[195] = (byte)i;
			if( sha1_32(ba) == -1760146015 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -122.
		for(int i = -128; i < -121; i ++ ) {
			ba[196] = (byte)i;
			if( sha1_32(ba) == 1437938670 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -2.
		for(int i = -12; i < -1; i ++ ) {
			ba[197] = (byte)i;
			if( sha1_32(ba) == -1645632196 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -87.
		for(int i = -100; i < -86; i ++ ) {
			ba[198] = (byte)i;
			if( sha1_32(ba) == 1802437257 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 16.
		for(int i = 2; i < 17; i ++ ) {
			ba[199] = (byte)i;
			if( sha1_32(ba) == -987230096 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -81.
		for(int i = -98; i < -80; i ++ ) {
			ba[200] = (byte)i;
			if( sha1_32(ba) == -1753387144 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -24.
		for(int i = -33; i < -23; i ++ ) {
			ba[201] = (byte)i;
			if( sha1_32(ba) == -2128977190 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -104.
		for(int i = -126; i < -103; i ++ ) {
			ba[202] = (byte)i;
			if( sha1_32(ba) == 703028721 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps 52.
		for(int i = 49; i < 53; i ++ ) {
			ba[203] = (byte)i;
			if( sha1_32(ba) == -1894074255 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 108.
		for(int i = 91; i < 109; i ++ ) {
			ba[204] = (byte)i;
			if( sha1_32(ba) == 629955378 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -63.
		for(int i = -69; i < -62; i ++ ) {
			ba[205] = (byte)i;
			if( sha1_32(ba) == 1435906610 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -70.
		for(int i = -92; i < -69; i ++ ) {
			ba[206] = (byte)i;
			if( sha1_32(ba) == 739872408 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -96.
		for(int i = -109; i < -95; i ++ ) {
			ba[207] = (byte)i;
			if( sha1_32(ba) == 2176580 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 117.
		for(int i = 103; i < 118; i ++ ) {
			ba[208] = (byte)i;
			if( sha1_32(ba) == -672187760 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 114.
		for(int i = 96; i < 115; i ++ ) {
			ba[209] = (byte)i;
			if( sha1_32(ba) == 200686277 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 0.
		for(int i = -20; i < 1; i ++ ) {
			ba[210] = (byte)i;
			if( sha1_32(ba) == -1302544963 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -89.
		for(int i = -112; i < -88; i ++ ) {
			ba[211] = (byte)i;
			if( sha1_32(ba) == -899219820 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -33.
		for(int i = -44; i < -32; i ++ ) {
			ba[212] = (byte)i;
			if( sha1_32(ba) == -977890811 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 68.
		for(int i = 57; i < 69; i ++ ) {
			ba[213] = (byte)i;
			if( sha1_32(ba) == -494955239 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -25.
		for(int i = -40; i < -24; i ++ ) {
			ba[214] = (byte)i;
			if( sha1_32(ba) == 1007322486 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 127.
		for(int i = 107; i < 128; i ++ ) {
			ba[215] = (byte)i;
			if( sha1_32(ba) == 1518718599 ) {
				break;
			}
		}
		
		// One candidate only, so this block always stores it and its hash check has no effect on
		// the buffer.
		for(int i = -19; i < -18; i ++ ) {
			ba[216] = (byte)i;
			if( sha1_32(ba) == 1616688381 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 52.
		for(int i = 38; i < 53; i ++ ) {
			ba[217] = (byte)i;
			if( sha1_32(ba) == 277095916 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -31.
		for(int i = -56; i < -30; i ++ ) {
			ba[218] = (byte)i;
			if( sha1_32(ba) == 140299046 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -105.
		for(int i = -121; i < -104; i ++ ) {
			ba[219] = (byte)i;
			if( sha1_32(ba) == 633957318 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -105.
		for(int i = -123; i < -104; i ++ ) {
			ba[220] = (byte)i;
			if( sha1_32(ba) == -196699637 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -80.
		for(int i = -88; i < -79; i ++ ) {
			ba[221] = (byte)i;
			if( sha1_32(ba) == -2100919358 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps 104.
		for(int i = 76; i < 105; i ++ ) {
			ba[222] = (byte)i;
			if( sha1_32(ba) == -245899295 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 105.
		for(int i = 95; i < 106; i ++ ) {
			ba[223] = (byte)i;
			if( sha1_32(ba) == 132741642 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -30.
		for(int i = -35; i < -29; i ++ ) {
			ba[224] = (byte)i;
			if( sha1_32(ba) == 1402788172 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 75.
		for(int i = 51; i < 76; i ++ ) {
			ba[225] = (byte)i;
			if( sha1_32(ba) == 1194451985 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 113.
		for(int i = 95; i < 114; i ++ ) {
			ba[226] = (byte)i;
			if( sha1_32(ba) == -1538590327 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -112.
		for(int i = -120; i < -111; i ++ ) {
			ba[227] = (byte)i;
			if( sha1_32(ba) == 507300962 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 54.
		for(int i = 38; i < 55; i ++ ) {
			ba[228] = (byte)i;
			if( sha1_32(ba) == 253009359 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 122.
		for(int i = 116; i < 123; i ++ ) {
			ba[229] = (byte)i;
			if( sha1_32(ba) == -296206411 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -120.
		for(int i = -128; i < -119; i ++ ) {
			ba[230] = (byte)i;
			if( sha1_32(ba) == 1797432100 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 99.
		for(int i = 75; i < 100; i ++ ) {
			ba[231] = (byte)i;
			if( sha1_32(ba) == -1361215508 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 41.
		for(int i = 26; i < 42; i ++ ) {
			ba[232] = (byte)i;
			if( sha1_32(ba) == 1903824056 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 121.
		for(int i = 96; i < 122; i ++ ) {
			ba[233] = (byte)i;
			if( sha1_32(ba) == -2091869951 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 21.
		for(int i = 2; i < 22; i ++ ) {
			ba[234] = (byte)i;
			if( sha1_32(ba) == 1071896572 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 101.
		for(int i = 89; i < 102; i ++ ) {
			ba[235] = (byte)i;
			if( sha1_32(ba) == -2039506426 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 127.
		for(int i = 106; i < 128; i ++ ) {
			ba[236] = (byte)i;
			if( sha1_32(ba) == -690934304 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -82.
		for(int i = -102; i < -81; i ++ ) {
			ba[237] = (byte)i;
			if( sha1_32(ba) == 582106509 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -112.
		for(int i = -128; i < -111; i ++ ) {
			ba[238] = (byte)i;
			if( sha1_32(ba) == -1252580895 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -97.
		for(int i = -121; i < -96; i ++ ) {
			ba[239] = (byte)i;
			if( sha1_32(ba) == 272570806 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 84.
		for(int i = 74; i < 85; i ++ ) {
			ba[240] = (byte)i;
			if( sha1_32(ba) == 1604576681 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 86.
		for(int i = 70; i < 87; i ++ ) {
			ba[241] = (byte)i;
			if( sha1_32(ba) == 1386409574 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 83.
		for(int i = 66; i < 84; i ++ ) {
			ba[242] = (byte)i;
			if( sha1_32(ba) == 1206522976 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -110.
		for(int i = -127; i < -109; i ++ ) {
			ba[243] = (byte)i;
			if( sha1_32(ba) == 1752382798 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -27.
		for(int i = -51; i < -26; i ++ ) {
			ba[244] = (byte)i;
			if( sha1_32(ba) == -1541464149 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 57.
		for(int i = 36; i < 58; i ++ ) {
			ba[245] = (byte)i;
			if( sha1_32(ba) == 560739681 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -29.
		for(int i = -34; i < -28; i ++ ) {
			ba[246] = (byte)i;
			if( sha1_32(ba) == -549452626 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -108.
		for(int i = -118; i < -107; i ++ ) {
			ba[247] = (byte)i;
			if( sha1_32(ba) == -1499695108 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 119.
		for(int i = 107; i < 120; i ++ ) {
			ba[248] = (byte)i;
			if( sha1_32(ba) == -1025012347 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -109.
		for(int i = -128; i < -108; i ++ ) {
			ba[249] = (byte)i;
			if( sha1_32(ba) == -1700528048 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 120.
		for(int i = 109; i < 121; i ++ ) {
			ba[250] = (byte)i;
			if( sha1_32(ba) == -1996604828 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -81.
		for(int i = -96; i < -80; i ++ ) {
			ba[251] = (byte)i;
			if( sha1_32(ba) == 206589688 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 77.
		for(int i = 60; i < 78; i ++ ) {
			ba[252] = (byte)i;
			if( sha1_32(ba) == 29781743 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 28.
		for(int i = 21; i < 29; i ++ ) {
			ba[253] = (byte)i;
			if( sha1_32(ba) == 1599505313 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -64.
		for(int i = -75; i < -63; i ++ ) {
			ba[254] = (byte)i;
			if( sha1_32(ba) == -1066941763 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -102.
		for(int i = -127; i < -101; i ++ ) {
			ba[255] = (byte)i;
			if( sha1_32(ba) == -2076014752 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -21.
		for(int i = -45; i < -20; i ++ ) {
			ba[256] = (byte)i;
			if( sha1_32(ba) == 84065189 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -64.
		for(int i = -67; i < -63; i ++ ) {
			ba[257] = (byte)i;
			if( sha1_32(ba) == 1052152814 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 71.
		for(int i = 61; i < 72; i ++ ) {
			ba[258] = (byte)i;
			if( sha1_32(ba) == -171617715 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -69.
		for(int i = -92; i < -68; i ++ ) {
			ba[259] = (byte)i;
			if( sha1_32(ba) == 1965327701 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 127.
		for(int i = 112; i < 128; i ++ ) {
			ba[260] = (byte)i;
			if( sha1_32(ba) == -1052678696 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -20.
		for(int i = -33; i < -19; i ++ ) {
			ba[261] = (byte)i;
			if( sha1_32(ba) == -54366156 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 77.
		for(int i = 65; i < 78; i ++ ) {
			ba[262] = (byte)i;
			if( sha1_32(ba) == -734151878 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -6.
		for(int i = -32; i < -5; i ++ ) {
			ba[263] = (byte)i;
			if( sha1_32(ba) == -1924883369 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 9.
		for(int i = 4; i < 10; i ++ ) {
			ba[264] = (byte)i;
			if( sha1_32(ba) == 1961712842 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 32.
		for(int i = 18; i < 33; i ++ ) {
			ba[265] = (byte)i;
			if( sha1_32(ba) == 497970726 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 24.
		for(int i = 15; i < 25; i ++ ) {
			ba[266] = (byte)i;
			if( sha1_32(ba) == 1534527050 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 34.
		for(int i = 21; i < 35; i ++ ) {
			ba[267] = (byte)i;
			if( sha1_32(ba) == -329175439 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 34.
		for(int i = 15; i < 35; i ++ ) {
			ba[268] = (byte)i;
			if( sha1_32(ba) == -1311575448 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 24.
		for(int i = 13; i < 25; i ++ ) {
			ba[269] = (byte)i;
			if( sha1_32(ba) == -2048599827 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -119.
		for(int i = -128; i < -118; i ++ ) {
			ba[270] = (byte)i;
			if( sha1_32(ba) == 1890542524 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -8.
		for(int i = -25; i < -7; i ++ ) {
			ba[271] = (byte)i;
			if( sha1_32(ba) == 1697363405 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -76.
		for(int i = -89; i < -75; i ++ ) {
			ba[272] = (byte)i;
			if( sha1_32(ba) == 644476386 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 57.
		for(int i = 38; i < 58; i ++ ) {
			ba[273] = (byte)i;
			if( sha1_32(ba) == -237890890 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 23.
		for(int i = 5; i < 24; i ++ ) {
			ba[274] = (byte)i;
			if( sha1_32(ba) == -391349999 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -81.
		for(int i = -94; i < -80; i ++ ) {
			ba[275] = (byte)i;
			if( sha1_32(ba) == 2003965684 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -105.
		for(int i = -118; i < -104; i ++ ) {
			ba[276] = (byte)i;
			if( sha1_32(ba) == -1962782216 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 109.
		for(int i = 91; i < 110; i ++ ) {
			ba[277] = (byte)i;
			if( sha1_32(ba) == 1963008826 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 90.
		for(int i = 66; i < 91; i ++ ) {
			ba[278] = (byte)i;
			if( sha1_32(ba) == 1542178484 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 67.
		for(int i = 59; i < 68; i ++ ) {
			ba[279] = (byte)i;
			if( sha1_32(ba) == 363525468 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -15.
		for(int i = -36; i < -14; i ++ ) {
			ba[280] = (byte)i;
			if( sha1_32(ba) == -408967478 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 69.
		for(int i = 54; i < 70; i ++ ) {
			ba[281] = (byte)i;
			if( sha1_32(ba) == 961223892 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -103.
		for(int i = -114; i < -102; i ++ ) {
			ba[282] = (byte)i;
			if( sha1_32(ba) == -501311864 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 31.
		for(int i = 21; i < 32; i ++ ) {
			ba[283] = (byte)i;
			if( sha1_32(ba) == -536599773 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -28.
		for(int i = -33; i < -27; i ++ ) {
			ba[284] = (byte)i;
			if( sha1_32(ba) == 1432313765 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -59.
		for(int i = -79; i < -58; i ++ ) {
			ba[285] = (byte)i;
			if( sha1_32(ba) == -1497642681 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -47.
		for(int i = -65; i < -46; i ++ ) {
			ba[286] = (byte)i;
			if( sha1_32(ba) == 1396742264 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 2.
		for(int i = -14; i < 3; i ++ ) {
			ba[287] = (byte)i;
			if( sha1_32(ba) == -932302481 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 31.
		for(int i = 18; i < 32; i ++ ) {
			ba[288] = (byte)i;
			if( sha1_32(ba) == 1643243223 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -103.
		for(int i = -113; i < -102; i ++ ) {
			ba[289] = (byte)i;
			if( sha1_32(ba) == 1792800623 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -50.
		for(int i = -67; i < -49; i ++ ) {
			ba[290] = (byte)i;
			if( sha1_32(ba) == -1785280738 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 66.
		for(int i = 55; i < 67; i ++ ) {
			ba[291] = (byte)i;
			if( sha1_32(ba) == 2008630793 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 125.
		for(int i = 110; i < 126; i ++ ) {
			ba[292] = (byte)i;
			if( sha1_32(ba) == 1152161401 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -75.
		for(int i = -95; i < -74; i ++ ) {
			ba[293] = (byte)i;
			if( sha1_32(ba) == -1311677577 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -99.
		for(int i = -115; i < -98; i ++ ) {
			ba[294] = (byte)i;
			if( sha1_32(ba) == -1030279211 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -38.
		for(int i = -45; i < -37; i ++ ) {
			ba[295] = (byte)i;
			if( sha1_32(ba) == 111210744 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 121.
		for(int i = 110; i < 122; i ++ ) {
			ba[296] = (byte)i;
			if( sha1_32(ba) == -1801556884 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -44.
		for(int i = -53; i < -43; i ++ ) {
			ba[297] = (byte)i;
			if( sha1_32(ba) == -733485469 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 127.
		for(int i = 122; i < 128; i ++ ) {
			ba[298] = (byte)i;
			if( sha1_32(ba) == -1929523303 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -32.
		for(int i = -49; i < -31; i ++ ) {
			ba[299] = (byte)i;
			if( sha1_32(ba) == 432079550 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -36.
		for(int i = -53; i < -35; i ++ ) {
			ba[300] = (byte)i;
			if( sha1_32(ba) == 910373058 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -61.
		for(int i = -83; i < -60; i ++ ) {
			ba[301] = (byte)i;
			if( sha1_32(ba) == 2104652476 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 76.
		for(int i = 51; i < 77; i ++ ) {
			ba[302] = (byte)i;
			if( sha1_32(ba) == -1909340572 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 27.
		for(int i = 11; i < 28; i ++ ) {
			ba[303] = (byte)i;
			if( sha1_32(ba) == -204592969 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 67.
		for(int i = 46; i < 68; i ++ ) {
			ba[304] = (byte)i;
			if( sha1_32(ba) == -1254853997 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -5.
		for(int i = -28; i < -4; i ++ ) {
			ba[305] = (byte)i;
			if( sha1_32(ba) == 1859003481 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 69.
		for(int i = 42; i < 70; i ++ ) {
			ba[306] = (byte)i;
			if( sha1_32(ba) == -1709984765 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 4.
		for(int i = -22; i < 5; i ++ ) {
			ba[307] = (byte)i;
			if( sha1_32(ba) == 1506492696 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 43.
		for(int i = 31; i < 44; i ++ ) {
			ba[308] = (byte)i;
			if( sha1_32(ba) == 1600198451 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -48.
		for(int i = -60; i < -47; i ++ ) {
			ba[309] = (byte)i;
			if( sha1_32(ba) == 433145231 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 52.
		for(int i = 43; i < 53; i ++ ) {
			ba[310] = (byte)i;
			if( sha1_32(ba) == 108961029 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 23.
		for(int i = -2; i < 24; i ++ ) {
			ba[311] = (byte)i;
			if( sha1_32(ba) == 1943090253 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -27.
		for(int i = -45; i < -26; i ++ ) {
			ba[312] = (byte)i;
			if( sha1_32(ba) == 2039113043 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 104.
		for(int i = 92; i < 105; i ++ ) {
			ba[313] = (byte)i;
			if( sha1_32(ba) == -175851264 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -84.
		for(int i = -104; i < -83; i ++ ) {
			ba[314] = (byte)i;
			if( sha1_32(ba) == -2135982100 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -39.
		for(int i = -65; i < -38; i ++ ) {
			ba[315] = (byte)i;
			if( sha1_32(ba) == -466481335 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -19.
		for(int i = -37; i < -18; i ++ ) {
			ba[316] = (byte)i;
			if( sha1_32(ba) == 1364145657 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 66.
		for(int i = 49; i < 67; i ++ ) {
			ba[317] = (byte)i;
			if( sha1_32(ba) == 459048868 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -113.
		for(int i = -128; i < -112; i ++ ) {
			ba[318] = (byte)i;
			if( sha1_32(ba) == 485566089 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 127.
		for(int i = 118; i < 128; i ++ ) {
			ba[319] = (byte)i;
			if( sha1_32(ba) == -811729405 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 127.
		for(int i = 108; i < 128; i ++ ) {
			ba[320] = (byte)i;
			if( sha1_32(ba) == 439072504 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 92.
		for(int i = 75; i < 93; i ++ ) {
			ba[321] = (byte)i;
			if( sha1_32(ba) == -91742471 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -117.
		for(int i = -119; i < -116; i ++ ) {
			ba[322] = (byte)i;
			if( sha1_32(ba) == -440304141 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 65. The block after this one reuses its target.
		for(int i = 47; i < 66; i ++ ) {
			ba[323] = (byte)i;
			if( sha1_32(ba) == -1763566921 ) {
				break;
			}
		}
		
		// Same target as the block before, so a match is the value that restores the hash the
		// buffer had before ba[324] changed. Tries 16; a miss keeps 0.
		for(int i = -15; i < 1; i ++ ) {
			ba[324] = (byte)i;
			if( sha1_32(ba) == -1763566921 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 81.
		for(int i = 65; i < 82; i ++ ) {
			ba[325] = (byte)i;
			if( sha1_32(ba) == -288272987 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 82.
		for(int i = 61; i < 83; i ++ ) {
			ba[326] = (byte)i;
			if( sha1_32(ba) == 678827796 ) {
				break;
			}
		}
		
		// A one-value range: the loop runs once and stores its sole candidate regardless of the
		// comparison.
		for(int i = 87; i < 88; i ++ ) {
			ba[327] = (byte)i;
			if( sha1_32(ba) == 274927401 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 0.
		for(int i = -13; i < 1; i ++ ) {
			ba[328] = (byte)i;
			if( sha1_32(ba) == 1897704427 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 114.
		for(int i = 109; i < 115; i ++ ) {
			ba[329] = (byte)i;
			if( sha1_32(ba) == -26741012 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -33.
		for(int i = -44; i < -32; i ++ ) {
			ba[330] = (byte)i;
			if( sha1_32(ba) == -898627703 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 44.
		for(int i = 20; i < 45; i ++ ) {
			ba[331] = (byte)i;
			if( sha1_32(ba) == 1034900426 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -60.
		for(int i = -73; i < -59; i ++ ) {
			ba[332] = (byte)i;
			if( sha1_32(ba) == -1335416934 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -108.
		for(int i = -127; i < -107; i ++ ) {
			ba[333] = (byte)i;
			if( sha1_32(ba) == 1626103939 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -118.
		for(int i = -128; i < -117; i ++ ) {
			ba[334] = (byte)i;
			if( sha1_32(ba) == -985211750 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -118.
		for(int i = -127; i < -117; i ++ ) {
			ba[335] = (byte)i;
			if( sha1_32(ba) == -1927494936 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 31.
		for(int i = 4; i < 32; i ++ ) {
			ba[336] = (byte)i;
			if( sha1_32(ba) == -1659302367 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -81.
		for(int i = -95; i < -80; i ++ ) {
			ba[337] = (byte)i;
			if( sha1_32(ba) == 980714762 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 1.
		for(int i = -7; i < 2; i ++ ) {
			ba[338] = (byte)i;
			if( sha1_32(ba) == -513922033 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -17.
		for(int i = -36; i < -16; i ++ ) {
			ba[339] = (byte)i;
			if( sha1_32(ba) == 603958011 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 127.
		for(int i = 113; i < 128; i ++ ) {
			ba[340] = (byte)i;
			if( sha1_32(ba) == 281666903 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -51.
		for(int i = -68; i < -50; i ++ ) {
			ba[341] = (byte)i;
			if( sha1_32(ba) == 96597258 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -43.
		for(int i = -69; i < -42; i ++ ) {
			ba[342] = (byte)i;
			if( sha1_32(ba) == -1920391002 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -16.
		for(int i = -30; i < -15; i ++ ) {
			ba[343] = (byte)i;
			if( sha1_32(ba) == -108778428 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -31.
		for(int i = -36; i < -30; i ++ ) {
			ba[344] = (byte)i;
			if( sha1_32(ba) == -1829584369 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -46.
		for(int i = -56; i < -45; i ++ ) {
			ba[345] = (byte)i;
			if( sha1_32(ba) == -835215569 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 57.
		for(int i = 42; i < 58; i ++ ) {
			ba[346] = (byte)i;
			if( sha1_32(ba) == 1288211882 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -82.
		for(int i = -87; i < -81; i ++ ) {
			ba[347] = (byte)i;
			if( sha1_32(ba) == 2030152434 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -25.
		for(int i = -39; i < -24; i ++ ) {
			ba[348] = (byte)i;
			if( sha1_32(ba) == 1284471632 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 75.
		for(int i = 53; i < 76; i ++ ) {
			ba[349] = (byte)i;
			if( sha1_32(ba) == 977714760 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 34.
		for(int i = 16; i < 35; i ++ ) {
			ba[350] = (byte)i;
			if( sha1_32(ba) == 62316759 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 97.
		for(int i = 74; i < 98; i ++ ) {
			ba[351] = (byte)i;
			if( sha1_32(ba) == 111124463 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 123.
		for(int i = 113; i < 124; i ++ ) {
			ba[352] = (byte)i;
			if( sha1_32(ba) == -2008255629 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 91.
		for(int i = 71; i < 92; i ++ ) {
			ba[353] = (byte)i;
			if( sha1_32(ba) == -1338359201 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 43.
		for(int i = 20; i < 44; i ++ ) {
			ba[354] = (byte)i;
			if( sha1_32(ba) == 670392434 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 43.
		for(int i = 17; i < 44; i ++ ) {
			ba[355] = (byte)i;
			if( sha1_32(ba) == -2111093010 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -72.
		for(int i = -74; i < -71; i ++ ) {
			ba[356] = (byte)i;
			if( sha1_32(ba) == 353263396 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 41.
		for(int i = 33; i < 42; i ++ ) {
			ba[357] = (byte)i;
			if( sha1_32(ba) == -1616155961 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 52.
		for(int i = 39; i < 53; i ++ ) {
			ba[358] = (byte)i;
			if( sha1_32(ba) == -2143999440 ) {
				break;
			}
		}
		
		// The only candidate is 127, the top of the byte range, so the loop runs once and stores
		// it whatever the hash.
		for(int i = 127; i < 128; i ++ ) {
			ba[359] = (byte)i;
			if( sha1_32(ba) == -1847613614 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -71.
		for(int i = -83; i < -70; i ++ ) {
			ba[360] = (byte)i;
			if( sha1_32(ba) == 783928662 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -84.
		for(int i = -90; i < -83; i ++ ) {
			ba[361] = (byte)i;
			if( sha1_32(ba) == -869261564 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -104.
		for(int i = -122; i < -103; i ++ ) {
			ba[362] = (byte)i;
			if( sha1_32(ba) == -2112058487 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -26.
		for(int i = -45; i < -25; i ++ ) {
			ba[363] = (byte)i;
			if( sha1_32(ba) == 481747168 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 51.
		for(int i = 42; i < 52; i ++ ) {
			ba[364] = (byte)i;
			if( sha1_32(ba) == 1618572996 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 94.
		for(int i = 80; i < 95; i ++ ) {
			ba[365] = (byte)i;
			if( sha1_32(ba) == -2089797782 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 81.
		for(int i = 65; i < 82; i ++ ) {
			ba[366] = (byte)i;
			if( sha1_32(ba) == 1085153327 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 29.
		for(int i = 18; i < 30; i ++ ) {
			ba[367] = (byte)i;
			if( sha1_32(ba) == -313089573 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 78.
		for(int i = 64; i < 79; i ++ ) {
			ba[368] = (byte)i;
			if( sha1_32(ba) == 1388777571 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 85.
		for(int i = 68; i < 86; i ++ ) {
			ba[369] = (byte)i;
			if( sha1_32(ba) == 373680992 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -81.
		for(int i = -99; i < -80; i ++ ) {
			ba[370] = (byte)i;
			if( sha1_32(ba) == -422809348 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 8.
		for(int i = -2; i < 9; i ++ ) {
			ba[371] = (byte)i;
			if( sha1_32(ba) == -492145459 ) {
				break;
			}
		}
		
		// Tries only -96 and -95; a miss keeps -95.
		for(int i = -96; i < -94; i ++ ) {
			ba[372] = (byte)i;
			if( sha1_32(ba) == -1937153285 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 72.
		for(int i = 56; i < 73; i ++ ) {
			ba[373] = (byte)i;
			if( sha1_32(ba) == 167534680 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 118.
		for(int i = 106; i < 119; i ++ ) {
			ba[374] = (byte)i;
			if( sha1_32(ba) == -1968889688 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -28.
		for(int i = -38; i < -27; i ++ ) {
			ba[375] = (byte)i;
			if( sha1_32(ba) == -548997512 ) {
				break;
			}
		}
		
		// Tries 31, -86 through -56; a miss keeps -56.
		for(int i = -86; i < -55; i ++ ) {
			ba[376] = (byte)i;
			if( sha1_32(ba) == -290036860 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -59.
		for(int i = -82; i < -58; i ++ ) {
			ba[377] = (byte)i;
			if( sha1_32(ba) == 1768173564 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 65.
		for(int i = 57; i < 66; i ++ ) {
			ba[378] = (byte)i;
			if( sha1_32(ba) == -158347382 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 3.
		for(int i = -4; i < 4; i ++ ) {
			ba[379] = (byte)i;
			if( sha1_32(ba) == 197040119 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -80.
		for(int i = -96; i < -79; i ++ ) {
			ba[380] = (byte)i;
			if( sha1_32(ba) == -1333136899 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 20.
		for(int i = 13; i < 21; i ++ ) {
			ba[381] = (byte)i;
			if( sha1_32(ba) == 194134828 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -9.
		for(int i = -12; i < -8; i ++ ) {
			ba[382] = (byte)i;
			if( sha1_32(ba) == -1562303668 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 38.
		for(int i = 20; i < 39; i ++ ) {
			ba[383] = (byte)i;
			if( sha1_32(ba) == -1799179791 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -65.
		for(int i = -88; i < -64; i ++ ) {
			ba[384] = (byte)i;
			if( sha1_32(ba) == -1889233712 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -61.
		for(int i = -72; i < -60; i ++ ) {
			ba[385] = (byte)i;
			if( sha1_32(ba) == 2074629072 ) {
				break;
			}
		}
		
		// Tries 31, -102 through -72; a miss keeps -72. The next block reuses this target.
		for(int i = -102; i < -71; i ++ ) {
			ba[386] = (byte)i;
			if( sha1_32(ba) == 870160996 ) {
				break;
			}
		}
		
		// Matching the previous block's target means the hash must come back to what it was before
		// ba[387] was written. Tries 22; a miss keeps 11.
		for(int i = -10; i < 12; i ++ ) {
			ba[387] = (byte)i;
			if( sha1_32(ba) == 870160996 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 40.
		for(int i = 25; i < 41; i ++ ) {
			ba[388] = (byte)i;
			if( sha1_32(ba) == 1059343023 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 19.
		for(int i = 12; i < 20; i ++ ) {
			ba[389] = (byte)i;
			if( sha1_32(ba) == 938431792 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -19.
		for(int i = -41; i < -18; i ++ ) {
			ba[390] = (byte)i;
			if( sha1_32(ba) == -1750032603 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 117.
		for(int i = 100; i < 118; i ++ ) {
			ba[391] = (byte)i;
			if( sha1_32(ba) == -729410191 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 109.
		for(int i = 98; i < 110; i ++ ) {
			ba[392] = (byte)i;
			if( sha1_32(ba) == -297491856 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -62.
		for(int i = -84; i < -61; i ++ ) {
			ba[393] = (byte)i;
			if( sha1_32(ba) == 1016509192 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 104.
		for(int i = 93; i < 105; i ++ ) {
			ba[394] = (byte)i;
			if( sha1_32(ba) == -981140004 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 99.
		for(int i = 82; i < 100; i ++ ) {
			ba[395] = (byte)i;
			if( sha1_32(ba) == -1442578839 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -42.
		for(int i = -54; i < -41; i ++ ) {
			ba[396] = (byte)i;
			if( sha1_32(ba) == -72892284 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 90.
		for(int i = 81; i < 91; i ++ ) {
			ba[397] = (byte)i;
			if( sha1_32(ba) == 53428051 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 108.
		for(int i = 95; i < 109; i ++ ) {
			ba[398] = (byte)i;
			if( sha1_32(ba) == 2090007537 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -102.
		for(int i = -122; i < -101; i ++ ) {
			ba[399] = (byte)i;
			if( sha1_32(ba) == -315191792 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 81.
		for(int i = 61; i < 82; i ++ ) {
			ba[400] = (byte)i;
			if( sha1_32(ba) == 865533405 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 122.
		for(int i = 117; i < 123; i ++ ) {
			ba[401] = (byte)i;
			if( sha1_32(ba) == -326783135 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 44.
		for(int i = 36; i < 45; i ++ ) {
			ba[402] = (byte)i;
			if( sha1_32(ba) == -1025609498 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -42.
		for(int i = -59; i < -41; i ++ ) {
			ba[403] = (byte)i;
			if( sha1_32(ba) == 100368915 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 127.
		for(int i = 114; i < 128; i ++ ) {
			ba[404] = (byte)i;
			if( sha1_32(ba) == 65063204 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 84.
		for(int i = 72; i < 85; i ++ ) {
			ba[405] = (byte)i;
			if( sha1_32(ba) == 451876672 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -115. Its target is used again by the following block.
		for(int i = -120; i < -114; i ++ ) {
			ba[406] = (byte)i;
			if( sha1_32(ba) == 415981558 ) {
				break;
			}
		}
		
		// The repeated target asks for a value that leaves the hash where the previous block left
		// it. Tries 19; a miss keeps 11.
		for(int i = -7; i < 12; i ++ ) {
			ba[407] = (byte)i;
			if( sha1_32(ba) == 415981558 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 120.
		for(int i = 105; i < 121; i ++ ) {
			ba[408] = (byte)i;
			if( sha1_32(ba) == 2129131073 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 127.
		for(int i = 117; i < 128; i ++ ) {
			ba[409] = (byte)i;
			if( sha1_32(ba) == -1693999669 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 113.
		for(int i = 97; i < 114; i ++ ) {
			ba[410] = (byte)i;
			if( sha1_32(ba) == 1243288768 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -44.
		for(int i = -51; i < -43; i ++ ) {
			ba[411] = (byte)i;
			if( sha1_32(ba) == -1906745281 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -63.
		for(int i = -89; i < -62; i ++ ) {
			ba[412] = (byte)i;
			if( sha1_32(ba) == 1882106649 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -73.
		for(int i = -87; i < -72; i ++ ) {
			ba[413] = (byte)i;
			if( sha1_32(ba) == 1330974481 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 42.
		for(int i = 28; i < 43; i ++ ) {
			ba[414] = (byte)i;
			if( sha1_32(ba) == 2061404581 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 19.
		for(int i = -5; i < 20; i ++ ) {
			ba[415] = (byte)i;
			if( sha1_32(ba) == -1326573842 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -60.
		for(int i = -75; i < -59; i ++ ) {
			ba[416] = (byte)i;
			if( sha1_32(ba) == -853354838 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 7.
		for(int i = -16; i < 8; i ++ ) {
			ba[417] = (byte)i;
			if( sha1_32(ba) == 1252689085 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 9.
		for(int i = -16; i < 10; i ++ ) {
			ba[418] = (byte)i;
			if( sha1_32(ba) == -1040614084 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 79.
		for(int i = 62; i < 80; i ++ ) {
			ba[419] = (byte)i;
			if( sha1_32(ba) == -1853212648 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 82.
		for(int i = 56; i < 83; i ++ ) {
			ba[420] = (byte)i;
			if( sha1_32(ba) == 238484546 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 36.
		for(int i = 11; i < 37; i ++ ) {
			ba[421] = (byte)i;
			if( sha1_32(ba) == -202101758 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -41.
		for(int i = -62; i < -40; i ++ ) {
			ba[422] = (byte)i;
			if( sha1_32(ba) == 1779269514 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -100.
		for(int i = -114; i < -99; i ++ ) {
			ba[423] = (byte)i;
			if( sha1_32(ba) == -513044876 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -33.
		for(int i = -43; i < -32; i ++ ) {
			ba[424] = (byte)i;
			if( sha1_32(ba) == -1994267621 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -58.
		for(int i = -73; i < -57; i ++ ) {
			ba[425] = (byte)i;
			if( sha1_32(ba) == 37010072 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -81.
		for(int i = -83; i < -80; i ++ ) {
			ba[426] = (byte)i;
			if( sha1_32(ba) == 364635745 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -58.
		for(int i = -83; i < -57; i ++ ) {
			ba[427] = (byte)i;
			if( sha1_32(ba) == 474764493 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -59.
		for(int i = -75; i < -58; i ++ ) {
			ba[428] = (byte)i;
			if( sha1_32(ba) == -695395485 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps 41.
		for(int i = 38; i < 42; i ++ ) {
			ba[429] = (byte)i;
			if( sha1_32(ba) == 1173452693 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 29.
		for(int i = 8; i < 30; i ++ ) {
			ba[430] = (byte)i;
			if( sha1_32(ba) == 671802424 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -105.
		for(int i = -113; i < -104; i ++ ) {
			ba[431] = (byte)i;
			if( sha1_32(ba) == -682819405 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 102.
		for(int i = 86; i < 103; i ++ ) {
			ba[432] = (byte)i;
			if( sha1_32(ba) == -1932494944 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -56.
		for(int i = -68; i < -55; i ++ ) {
			ba[433] = (byte)i;
			if( sha1_32(ba) == -1516881207 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 103.
		for(int i = 94; i < 104; i ++ ) {
			ba[434] = (byte)i;
			if( sha1_32(ba) == -800632703 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 47.
		for(int i = 45; i < 48; i ++ ) {
			ba[435] = (byte)i;
			if( sha1_32(ba) == -1581947745 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 69.
		for(int i = 42; i < 70; i ++ ) {
			ba[436] = (byte)i;
			if( sha1_32(ba) == 723042781 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 115.
		for(int i = 96; i < 116; i ++ ) {
			ba[437] = (byte)i;
			if( sha1_32(ba) == -323106843 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -100.
		for(int i = -115; i < -99; i ++ ) {
			ba[438] = (byte)i;
			if( sha1_32(ba) == 989831880 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 95.
		for(int i = 89; i < 96; i ++ ) {
			ba[439] = (byte)i;
			if( sha1_32(ba) == 139571408 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 90.
		for(int i = 79; i < 91; i ++ ) {
			ba[440] = (byte)i;
			if( sha1_32(ba) == 1970534909 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 74.
		for(int i = 62; i < 75; i ++ ) {
			ba[441] = (byte)i;
			if( sha1_32(ba) == -948716330 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -1.
		for(int i = -9; i < 0; i ++ ) {
			ba[442] = (byte)i;
			if( sha1_32(ba) == -1867924216 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -12.
		for(int i = -21; i < -11; i ++ ) {
			ba[443] = (byte)i;
			if( sha1_32(ba) == 1733579160 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -100.
		for(int i = -112; i < -99; i ++ ) {
			ba[444] = (byte)i;
			if( sha1_32(ba) == -1807917776 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -77.
		for(int i = -81; i < -76; i ++ ) {
			ba[445] = (byte)i;
			if( sha1_32(ba) == 1298726688 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 4.
		for(int i = -7; i < 5; i ++ ) {
			ba[446] = (byte)i;
			if( sha1_32(ba) == -2118120057 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -93.
		for(int i = -101; i < -92; i ++ ) {
			ba[447] = (byte)i;
			if( sha1_32(ba) == 412765277 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -43.
		for(int i = -58; i < -42; i ++ ) {
			ba[448] = (byte)i;
			if( sha1_32(ba) == -2019629994 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 25.
		for(int i = 14; i < 26; i ++ ) {
			ba[449] = (byte)i;
			if( sha1_32(ba) == -1975710614 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 77.
		for(int i = 58; i < 78; i ++ ) {
			ba[450] = (byte)i;
			if( sha1_32(ba) == 140190096 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -93.
		for(int i = -111; i < -92; i ++ ) {
			ba[451] = (byte)i;
			if( sha1_32(ba) == -2084740750 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 113.
		for(int i = 92; i < 114; i ++ ) {
			ba[452] = (byte)i;
			if( sha1_32(ba) == -1549896567 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 34.
		for(int i = 13; i < 35; i ++ ) {
			ba[453] = (byte)i;
			if( sha1_32(ba) == -1971950174 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 0.
		for(int i = -15; i < 1; i ++ ) {
			ba[454] = (byte)i;
			if( sha1_32(ba) == -1033043218 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 104.
		for(int i = 99; i < 105; i ++ ) {
			ba[455] = (byte)i;
			if( sha1_32(ba) == 1193770668 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -8.
		for(int i = -22; i < -7; i ++ ) {
			ba[456] = (byte)i;
			if( sha1_32(ba) == 978092463 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -65.
		for(int i = -75; i < -64; i ++ ) {
			ba[457] = (byte)i;
			if( sha1_32(ba) == -2072705185 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -14.
		for(int i = -30; i < -13; i ++ ) {
			ba[458] = (byte)i;
			if( sha1_32(ba) == 428186301 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 0.
		for(int i = -22; i < 1; i ++ ) {
			ba[459] = (byte)i;
			if( sha1_32(ba) == -1903364213 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 96.
		for(int i = 83; i < 97; i ++ ) {
			ba[460] = (byte)i;
			if( sha1_32(ba) == -549597915 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 94.
		for(int i = 81; i < 95; i ++ ) {
			ba[461] = (byte)i;
			if( sha1_32(ba) == 996940692 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 122.
		for(int i = 105; i < 123; i ++ ) {
			ba[462] = (byte)i;
			if( sha1_32(ba) == 402231199 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 0.
		for(int i = -22; i < 1; i ++ ) {
			ba[463] = (byte)i;
			if( sha1_32(ba) == 1804759781 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -88.
		for(int i = -96; i < -87; i ++ ) {
			ba[464] = (byte)i;
			if( sha1_32(ba) == -1650764702 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -47.
		for(int i = -61; i < -46; i ++ ) {
			ba[465] = (byte)i;
			if( sha1_32(ba) == 1974492180 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -74.
		for(int i = -98; i < -73; i ++ ) {
			ba[466] = (byte)i;
			if( sha1_32(ba) == -926081324 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 55.
		for(int i = 44; i < 56; i ++ ) {
			ba[467] = (byte)i;
			if( sha1_32(ba) == -1120030581 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 75.
		for(int i = 54; i < 76; i ++ ) {
			ba[468] = (byte)i;
			if( sha1_32(ba) == 1902382751 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -20.
		for(int i = -38; i < -19; i ++ ) {
			ba[469] = (byte)i;
			if( sha1_32(ba) == -1200452889 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -19.
		for(int i = -34; i < -18; i ++ ) {
			ba[470] = (byte)i;
			if( sha1_32(ba) == -587359304 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps -83.
		for(int i = -111; i < -82; i ++ ) {
			ba[471] = (byte)i;
			if( sha1_32(ba) == -774469016 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -112.
		for(int i = -128; i < -111; i ++ ) {
			ba[472] = (byte)i;
			if( sha1_32(ba) == -2082135646 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -100.
		for(int i = -120; i < -99; i ++ ) {
			ba[473] = (byte)i;
			if( sha1_32(ba) == 1194541999 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 81.
		for(int i = 56; i < 82; i ++ ) {
			ba[474] = (byte)i;
			if( sha1_32(ba) == 1723483591 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -68.
		for(int i = -88; i < -67; i ++ ) {
			ba[475] = (byte)i;
			if( sha1_32(ba) == -1170521393 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -102.
		for(int i = -112; i < -101; i ++ ) {
			ba[476] = (byte)i;
			if( sha1_32(ba) == 249741868 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -17.
		for(int i = -26; i < -16; i ++ ) {
			ba[477] = (byte)i;
			if( sha1_32(ba) == 1174407079 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -20.
		for(int i = -34; i < -19; i ++ ) {
			ba[478] = (byte)i;
			if( sha1_32(ba) == 1149222694 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -109.
		for(int i = -123; i < -108; i ++ ) {
			ba[479] = (byte)i;
			if( sha1_32(ba) == 341624565 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -100.
		for(int i = -120; i < -99; i ++ ) {
			ba[480] = (byte)i;
			if( sha1_32(ba) == 893234942 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 22.
		for(int i = 15; i < 23; i ++ ) {
			ba[481] = (byte)i;
			if( sha1_32(ba) == 765490065 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -15.
		for(int i = -30; i < -14; i ++ ) {
			ba[482] = (byte)i;
			if( sha1_32(ba) == -305838636 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -35.
		for(int i = -58; i < -34; i ++ ) {
			ba[483] = (byte)i;
			if( sha1_32(ba) == 412137043 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 39.
		for(int i = 37; i < 40; i ++ ) {
			ba[484] = (byte)i;
			if( sha1_32(ba) == 1784280971 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps -17.
		for(int i = -45; i < -16; i ++ ) {
			ba[485] = (byte)i;
			if( sha1_32(ba) == 1360635607 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -69.
		for(int i = -91; i < -68; i ++ ) {
			ba[486] = (byte)i;
			if( sha1_32(ba) == -531299345 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -109.
		for(int i = -118; i < -108; i ++ ) {
			ba[487] = (byte)i;
			if( sha1_32(ba) == 2144978895 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 46.
		for(int i = 33; i < 47; i ++ ) {
			ba[488] = (byte)i;
			if( sha1_32(ba) == 1206784633 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 67.
		for(int i = 44; i < 68; i ++ ) {
			ba[489] = (byte)i;
			if( sha1_32(ba) == -1530273350 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -17.
		for(int i = -32; i < -16; i ++ ) {
			ba[490] = (byte)i;
			if( sha1_32(ba) == -1652859132 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 83.
		for(int i = 71; i < 84; i ++ ) {
			ba[491] = (byte)i;
			if( sha1_32(ba) == -863173760 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -49.
		for(int i = -58; i < -48; i ++ ) {
			ba[492] = (byte)i;
			if( sha1_32(ba) == 1552760994 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 127.
		for(int i = 118; i < 128; i ++ ) {
			ba[493] = (byte)i;
			if( sha1_32(ba) == 977602194 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 68.
		for(int i = 59; i < 69; i ++ ) {
			ba[494] = (byte)i;
			if( sha1_32(ba) == 152285059 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -108.
		for(int i = -111; i < -107; i ++ ) {
			ba[495] = (byte)i;
			if( sha1_32(ba) == -947701494 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -121.
		for(int i = -128; i < -120; i ++ ) {
			ba[496] = (byte)i;
			if( sha1_32(ba) == -833460239 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 62.
		for(int i = 54; i < 63; i ++ ) {
			ba[497] = (byte)i;
			if( sha1_32(ba) == 616806274 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -70.
		for(int i = -75; i < -69; i ++ ) {
			ba[498] = (byte)i;
			if( sha1_32(ba) == -667865895 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -4.
		for(int i = -9; i < -3; i ++ ) {
			ba[499] = (byte)i;
			if( sha1_32(ba) == -143805500 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 8.
		for(int i = -6; i < 9; i ++ ) {
			ba[500] = (byte)i;
			if( sha1_32(ba) == 1351343636 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 50.
		for(int i = 27; i < 51; i ++ ) {
			ba[501] = (byte)i;
			if( sha1_32(ba) == 1032563340 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 113.
		for(int i = 93; i < 114; i ++ ) {
			ba[502] = (byte)i;
			if( sha1_32(ba) == 500907364 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 72.
		for(int i = 56; i < 73; i ++ ) {
			ba[503] = (byte)i;
			if( sha1_32(ba) == 1936677404 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -106.
		for(int i = -128; i < -105; i ++ ) {
			ba[504] = (byte)i;
			if( sha1_32(ba) == -977689413 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -119.
		for(int i = -128; i < -118; i ++ ) {
			ba[505] = (byte)i;
			if( sha1_32(ba) == 816340542 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -122.
		for(int i = -128; i < -121; i ++ ) {
			ba[506] = (byte)i;
			if( sha1_32(ba) == -1165351894 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -94.
		for(int i = -102; i < -93; i ++ ) {
			ba[507] = (byte)i;
			if( sha1_32(ba) == 1705585316 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -72.
		for(int i = -84; i < -71; i ++ ) {
			ba[508] = (byte)i;
			if( sha1_32(ba) == -1269972614 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -23.
		for(int i = -32; i < -22; i ++ ) {
			ba[509] = (byte)i;
			if( sha1_32(ba) == -1953835582 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 79.
		for(int i = 72; i < 80; i ++ ) {
			ba[510] = (byte)i;
			if( sha1_32(ba) == -279301060 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -62.
		for(int i = -76; i < -61; i ++ ) {
			ba[511] = (byte)i;
			if( sha1_32(ba) == 1209145557 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 123.
		for(int i = 105; i < 124; i ++ ) {
			ba[512] = (byte)i;
			if( sha1_32(ba) == -1668726241 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 64.
		for(int i = 53; i < 65; i ++ ) {
			ba[513] = (byte)i;
			if( sha1_32(ba) == -1377226914 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 102.
		for(int i = 96; i < 103; i ++ ) {
			ba[514] = (byte)i;
			if( sha1_32(ba) == -313949 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps 60.
		for(int i = 32; i < 61; i ++ ) {
			ba[515] = (byte)i;
			if( sha1_32(ba) == 1413040742 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 50.
		for(int i = 36; i < 51; i ++ ) {
			ba[516] = (byte)i;
			if( sha1_32(ba) == 934395389 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -1.
		for(int i = -11; i < 0; i ++ ) {
			ba[517] = (byte)i;
			if( sha1_32(ba) == -599847046 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -42.
		for(int i = -54; i < -41; i ++ ) {
			ba[518] = (byte)i;
			if( sha1_32(ba) == 1511370104 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 127.
		for(int i = 108; i < 128; i ++ ) {
			ba[519] = (byte)i;
			if( sha1_32(ba) == -459970168 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -40.
		for(int i = -50; i < -39; i ++ ) {
			ba[520] = (byte)i;
			if( sha1_32(ba) == 619409268 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -16.
		for(int i = -23; i < -15; i ++ ) {
			ba[521] = (byte)i;
			if( sha1_32(ba) == -1235114054 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -115.
		for(int i = -128; i < -114; i ++ ) {
			ba[522] = (byte)i;
			if( sha1_32(ba) == -949831301 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -82.
		for(int i = -103; i < -81; i ++ ) {
			ba[523] = (byte)i;
			if( sha1_32(ba) == 733279669 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 127.
		for(int i = 125; i < 128; i ++ ) {
			ba[524] = (byte)i;
			if( sha1_32(ba) == -700568191 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 108.
		for(int i = 90; i < 109; i ++ ) {
			ba[525] = (byte)i;
			if( sha1_32(ba) == -116089647 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -88.
		for(int i = -99; i < -87; i ++ ) {
			ba[526] = (byte)i;
			if( sha1_32(ba) == -226314002 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -114.
		for(int i = -128; i < -113; i ++ ) {
			ba[527] = (byte)i;
			if( sha1_32(ba) == 160677293 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -49.
		for(int i = -57; i < -48; i ++ ) {
			ba[528] = (byte)i;
			if( sha1_32(ba) == 971001522 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 40.
		for(int i = 22; i < 41; i ++ ) {
			ba[529] = (byte)i;
			if( sha1_32(ba) == -1786707684 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 72.
		for(int i = 59; i < 73; i ++ ) {
			ba[530] = (byte)i;
			if( sha1_32(ba) == -1201676764 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -14.
		for(int i = -28; i < -13; i ++ ) {
			ba[531] = (byte)i;
			if( sha1_32(ba) == 274999233 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -3.
		for(int i = -10; i < -2; i ++ ) {
			ba[532] = (byte)i;
			if( sha1_32(ba) == 530471986 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 111.
		for(int i = 86; i < 112; i ++ ) {
			ba[533] = (byte)i;
			if( sha1_32(ba) == -650205189 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 51.
		for(int i = 36; i < 52; i ++ ) {
			ba[534] = (byte)i;
			if( sha1_32(ba) == -1020722394 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 99.
		for(int i = 93; i < 100; i ++ ) {
			ba[535] = (byte)i;
			if( sha1_32(ba) == -1553329142 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -106.
		for(int i = -124; i < -105; i ++ ) {
			ba[536] = (byte)i;
			if( sha1_32(ba) == 65964345 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -101.
		for(int i = -118; i < -100; i ++ ) {
			ba[537] = (byte)i;
			if( sha1_32(ba) == 1019953752 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 16.
		for(int i = -1; i < 17; i ++ ) {
			ba[538] = (byte)i;
			if( sha1_32(ba) == -57326697 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 115.
		for(int i = 106; i < 116; i ++ ) {
			ba[539] = (byte)i;
			if( sha1_32(ba) == -1100746274 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 91.
		for(int i = 80; i < 92; i ++ ) {
			ba[540] = (byte)i;
			if( sha1_32(ba) == 558020872 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 62.
		for(int i = 42; i < 63; i ++ ) {
			ba[541] = (byte)i;
			if( sha1_32(ba) == 142240154 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -4.
		for(int i = -21; i < -3; i ++ ) {
			ba[542] = (byte)i;
			if( sha1_32(ba) == 1191419734 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -16.
		for(int i = -26; i < -15; i ++ ) {
			ba[543] = (byte)i;
			if( sha1_32(ba) == -957954537 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 80.
		for(int i = 76; i < 81; i ++ ) {
			ba[544] = (byte)i;
			if( sha1_32(ba) == 2110663027 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 109.
		for(int i = 105; i < 110; i ++ ) {
			ba[545] = (byte)i;
			if( sha1_32(ba) == -16776564 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 103.
		for(int i = 87; i < 104; i ++ ) {
			ba[546] = (byte)i;
			if( sha1_32(ba) == 1630891984 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -98.
		for(int i = -119; i < -97; i ++ ) {
			ba[547] = (byte)i;
			if( sha1_32(ba) == -1036683766 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 49.
		for(int i = 31; i < 50; i ++ ) {
			ba[548] = (byte)i;
			if( sha1_32(ba) == -816863261 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -112.
		for(int i = -126; i < -111; i ++ ) {
			ba[549] = (byte)i;
			if( sha1_32(ba) == 169308282 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 116.
		for(int i = 107; i < 117; i ++ ) {
			ba[550] = (byte)i;
			if( sha1_32(ba) == -1133989789 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 70.
		for(int i = 64; i < 71; i ++ ) {
			ba[551] = (byte)i;
			if( sha1_32(ba) == -1574330274 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 57.
		for(int i = 37; i < 58; i ++ ) {
			ba[552] = (byte)i;
			if( sha1_32(ba) == -1943473368 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -99.
		for(int i = -114; i < -98; i ++ ) {
			ba[553] = (byte)i;
			if( sha1_32(ba) == 1316343019 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 59.
		for(int i = 46; i < 60; i ++ ) {
			ba[554] = (byte)i;
			if( sha1_32(ba) == 1327352684 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 86.
		for(int i = 80; i < 87; i ++ ) {
			ba[555] = (byte)i;
			if( sha1_32(ba) == -1339970248 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -55.
		for(int i = -58; i < -54; i ++ ) {
			ba[556] = (byte)i;
			if( sha1_32(ba) == -1946114346 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 58.
		for(int i = 47; i < 59; i ++ ) {
			ba[557] = (byte)i;
			if( sha1_32(ba) == -2076557437 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 117. The following block is checked against this same target.
		for(int i = 101; i < 118; i ++ ) {
			ba[558] = (byte)i;
			if( sha1_32(ba) == -87796003 ) {
				break;
			}
		}
		
		// With the previous target repeated, the match is a value that brings the hash back to its
		// state before ba[559] was set. Tries 30, -14 through 15; a miss keeps 15.
		for(int i = -14; i < 16; i ++ ) {
			ba[559] = (byte)i;
			if( sha1_32(ba) == -87796003 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -58.
		for(int i = -83; i < -57; i ++ ) {
			ba[560] = (byte)i;
			if( sha1_32(ba) == 1871510217 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -57.
		for(int i = -78; i < -56; i ++ ) {
			ba[561] = (byte)i;
			if( sha1_32(ba) == -1509097761 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 118.
		for(int i = 99; i < 119; i ++ ) {
			ba[562] = (byte)i;
			if( sha1_32(ba) == -479249046 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -101.
		for(int i = -125; i < -100; i ++ ) {
			ba[563] = (byte)i;
			if( sha1_32(ba) == -1292341826 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -35.
		for(int i = -50; i < -34; i ++ ) {
			ba[564] = (byte)i;
			if( sha1_32(ba) == -803120813 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -45.
		for(int i = -56; i < -44; i ++ ) {
			ba[565] = (byte)i;
			if( sha1_32(ba) == 405726184 ) {
				break;
			}
		}
		
		// Tries only -128 and -127; a miss keeps -127.
		for(int i = -128; i < -126; i ++ ) {
			ba[566] = (byte)i;
			if( sha1_32(ba) == -32162991 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -109.
		for(int i = -119; i < -108; i ++ ) {
			ba[567] = (byte)i;
			if( sha1_32(ba) == -31085150 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -29.
		for(int i = -43; i < -28; i ++ ) {
			ba[568] = (byte)i;
			if( sha1_32(ba) == -1457102731 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -122.
		for(int i = -128; i < -121; i ++ ) {
			ba[569] = (byte)i;
			if( sha1_32(ba) == 2076537290 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -3.
		for(int i = -27; i < -2; i ++ ) {
			ba[570] = (byte)i;
			if( sha1_32(ba) == -1290994783 ) {
				break;
			}
		}
		
		// Tries 31, -125 through -95; a miss keeps -95.
		for(int i = -125; i < -94; i ++ ) {
			ba[571] = (byte)i;
			if( sha1_32(ba) == 81092780 ) {
				break;
			}
		}
		
		// Starts at 0, so the first trial leaves the buffer as it was before this block. Tries 28;
		// a miss keeps 27.
		for(int i = 0; i < 28; i ++ ) {
			ba[572] = (byte)i;
			if( sha1_32(ba) == 1314452693 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 55.
		for(int i = 32; i < 56; i ++ ) {
			ba[573] = (byte)i;
			if( sha1_32(ba) == 2000731101 ) {
				break;
			}
		}
		
		// Single-candidate range: the body runs once, so this index always gets that value and the
		// comparison is never decisive.
		for(int i = 78; i < 79; i ++ ) {
			ba[574] = (byte)i;
			if( sha1_32(ba) == -343707096 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 106.
		for(int i = 91; i < 107; i ++ ) {
			ba[575] = (byte)i;
			if( sha1_32(ba) == -1276548214 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -37.
		for(int i = -57; i < -36; i ++ ) {
			ba[576] = (byte)i;
			if( sha1_32(ba) == 177126181 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -60.
		for(int i = -82; i < -59; i ++ ) {
			ba[577] = (byte)i;
			if( sha1_32(ba) == 50567962 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 61.
		for(int i = 36; i < 62; i ++ ) {
			ba[578] = (byte)i;
			if( sha1_32(ba) == 1606245391 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 15.
		for(int i = 7; i < 16; i ++ ) {
			ba[579] = (byte)i;
			if( sha1_32(ba) == -1532004849 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 105.
		for(int i = 86; i < 106; i ++ ) {
			ba[580] = (byte)i;
			if( sha1_32(ba) == 1273006610 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -79.
		for(int i = -90; i < -78; i ++ ) {
			ba[581] = (byte)i;
			if( sha1_32(ba) == 1889168005 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 36.
		for(int i = 13; i < 37; i ++ ) {
			ba[582] = (byte)i;
			if( sha1_32(ba) == -1494815382 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 43.
		for(int i = 19; i < 44; i ++ ) {
			ba[583] = (byte)i;
			if( sha1_32(ba) == -656331179 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -47.
		for(int i = -61; i < -46; i ++ ) {
			ba[584] = (byte)i;
			if( sha1_32(ba) == 1732752939 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 125.
		for(int i = 107; i < 126; i ++ ) {
			ba[585] = (byte)i;
			if( sha1_32(ba) == 389110256 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -45.
		for(int i = -56; i < -44; i ++ ) {
			ba[586] = (byte)i;
			if( sha1_32(ba) == -1868415610 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 37.
		for(int i = 24; i < 38; i ++ ) {
			ba[587] = (byte)i;
			if( sha1_32(ba) == -797658633 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -52.
		for(int i = -66; i < -51; i ++ ) {
			ba[588] = (byte)i;
			if( sha1_32(ba) == -1469220191 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -30.
		for(int i = -56; i < -29; i ++ ) {
			ba[589] = (byte)i;
			if( sha1_32(ba) == 1503838773 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -65.
		for(int i = -84; i < -64; i ++ ) {
			ba[590] = (byte)i;
			if( sha1_32(ba) == -1838072162 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -6.
		for(int i = -10; i < -5; i ++ ) {
			ba[591] = (byte)i;
			if( sha1_32(ba) == 1568670987 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 127.
		for(int i = 113; i < 128; i ++ ) {
			ba[592] = (byte)i;
			if( sha1_32(ba) == 1047796655 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -26.
		for(int i = -46; i < -25; i ++ ) {
			ba[593] = (byte)i;
			if( sha1_32(ba) == -1228065082 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 126.
		for(int i = 112; i < 127; i ++ ) {
			ba[594] = (byte)i;
			if( sha1_32(ba) == 1516773624 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 97.
		for(int i = 88; i < 98; i ++ ) {
			ba[595] = (byte)i;
			if( sha1_32(ba) == 1841551600 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -98.
		for(int i = -122; i < -97; i ++ ) {
			ba[596] = (byte)i;
			if( sha1_32(ba) == -824796046 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -115.
		for(int i = -128; i < -114; i ++ ) {
			ba[597] = (byte)i;
			if( sha1_32(ba) == 491611592 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -41.
		for(int i = -53; i < -40; i ++ ) {
			ba[598] = (byte)i;
			if( sha1_32(ba) == -666978528 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -112.
		for(int i = -128; i < -111; i ++ ) {
			ba[599] = (byte)i;
			if( sha1_32(ba) == 1232836355 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 41.
		for(int i = 25; i < 42; i ++ ) {
			ba[600] = (byte)i;
			if( sha1_32(ba) == -1345695142 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -33.
		for(int i = -45; i < -32; i ++ ) {
			ba[601] = (byte)i;
			if( sha1_32(ba) == -877141729 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -19.
		for(int i = -45; i < -18; i ++ ) {
			ba[602] = (byte)i;
			if( sha1_32(ba) == -706902255 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 52.
		for(int i = 34; i < 53; i ++ ) {
			ba[603] = (byte)i;
			if( sha1_32(ba) == -1493459099 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps 26.
		for(int i = -2; i < 27; i ++ ) {
			ba[604] = (byte)i;
			if( sha1_32(ba) == -1935496786 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -13.
		for(int i = -32; i < -12; i ++ ) {
			ba[605] = (byte)i;
			if( sha1_32(ba) == -1213803127 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -9.
		for(int i = -23; i < -8; i ++ ) {
			ba[606] = (byte)i;
			if( sha1_32(ba) == 620804590 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 28.
		for(int i = 16; i < 29; i ++ ) {
			ba[607] = (byte)i;
			if( sha1_32(ba) == -1423662978 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 124.
		for(int i = 115; i < 125; i ++ ) {
			ba[608] = (byte)i;
			if( sha1_32(ba) == 230178209 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 50.
		for(int i = 25; i < 51; i ++ ) {
			ba[609] = (byte)i;
			if( sha1_32(ba) == 984697510 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 37.
		for(int i = 14; i < 38; i ++ ) {
			ba[610] = (byte)i;
			if( sha1_32(ba) == -1141154704 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 87.
		for(int i = 81; i < 88; i ++ ) {
			ba[611] = (byte)i;
			if( sha1_32(ba) == 1949322264 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 108.
		for(int i = 84; i < 109; i ++ ) {
			ba[612] = (byte)i;
			if( sha1_32(ba) == -668721088 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 26.
		for(int i = 8; i < 27; i ++ ) {
			ba[613] = (byte)i;
			if( sha1_32(ba) == -785079705 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 115.
		for(int i = 94; i < 116; i ++ ) {
			ba[614] = (byte)i;
			if( sha1_32(ba) == -2029287585 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 84.
		for(int i = 72; i < 85; i ++ ) {
			ba[615] = (byte)i;
			if( sha1_32(ba) == 467774544 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -81.
		for(int i = -91; i < -80; i ++ ) {
			ba[616] = (byte)i;
			if( sha1_32(ba) == 822366513 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 76.
		for(int i = 67; i < 77; i ++ ) {
			ba[617] = (byte)i;
			if( sha1_32(ba) == 507585523 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -104.
		for(int i = -118; i < -103; i ++ ) {
			ba[618] = (byte)i;
			if( sha1_32(ba) == 1749513956 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 55.
		for(int i = 40; i < 56; i ++ ) {
			ba[619] = (byte)i;
			if( sha1_32(ba) == -1018213838 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -40.
		for(int i = -58; i < -39; i ++ ) {
			ba[620] = (byte)i;
			if( sha1_32(ba) == -1426049182 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 127.
		for(int i = 122; i < 128; i ++ ) {
			ba[621] = (byte)i;
			if( sha1_32(ba) == -839868394 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 97.
		for(int i = 81; i < 98; i ++ ) {
			ba[622] = (byte)i;
			if( sha1_32(ba) == 1134590512 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 36.
		for(int i = 21; i < 37; i ++ ) {
			ba[623] = (byte)i;
			if( sha1_32(ba) == -731010308 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 6.
		for(int i = -18; i < 7; i ++ ) {
			ba[624] = (byte)i;
			if( sha1_32(ba) == 1821803373 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 42.
		for(int i = 26; i < 43; i ++ ) {
			ba[625] = (byte)i;
			if( sha1_32(ba) == 101588043 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 45.
		for(int i = 36; i < 46; i ++ ) {
			ba[626] = (byte)i;
			if( sha1_32(ba) == 236687548 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 45.
		for(int i = 38; i < 46; i ++ ) {
			ba[627] = (byte)i;
			if( sha1_32(ba) == -2109226069 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -49.
		for(int i = -61; i < -48; i ++ ) {
			ba[628] = (byte)i;
			if( sha1_32(ba) == 1306616820 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -30.
		for(int i = -44; i < -29; i ++ ) {
			ba[629] = (byte)i;
			if( sha1_32(ba) == -245198351 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -3.
		for(int i = -9; i < -2; i ++ ) {
			ba[630] = (byte)i;
			if( sha1_32(ba) == 1873623015 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -52.
		for(int i = -67; i < -51; i ++ ) {
			ba[631] = (byte)i;
			if( sha1_32(ba) == -1707595469 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -5.
		for(int i = -8; i < -4; i ++ ) {
			ba[632] = (byte)i;
			if( sha1_32(ba) == -1708959997 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -84.
		for(int i = -104; i < -83; i ++ ) {
			ba[633] = (byte)i;
			if( sha1_32(ba) == 1355904227 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -110.
		for(int i = -125; i < -109; i ++ ) {
			ba[634] = (byte)i;
			if( sha1_32(ba) == 61115319 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 47.
		for(int i = 45; i < 48; i ++ ) {
			ba[635] = (byte)i;
			if( sha1_32(ba) == 473283051 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 89.
		for(int i = 64; i < 90; i ++ ) {
			ba[636] = (byte)i;
			if( sha1_32(ba) == -525796671 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 85.
		for(int i = 70; i < 86; i ++ ) {
			ba[637] = (byte)i;
			if( sha1_32(ba) == 1758087529 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -48.
		for(int i = -66; i < -47; i ++ ) {
			ba[638] = (byte)i;
			if( sha1_32(ba) == 57994310 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -60.
		for(int i = -72; i < -59; i ++ ) {
			ba[639] = (byte)i;
			if( sha1_32(ba) == -1545113028 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 32.
		for(int i = 22; i < 33; i ++ ) {
			ba[640] = (byte)i;
			if( sha1_32(ba) == -111337755 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -50.
		for(int i = -57; i < -49; i ++ ) {
			ba[641] = (byte)i;
			if( sha1_32(ba) == -1400249136 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 13.
		for(int i = 1; i < 14; i ++ ) {
			ba[642] = (byte)i;
			if( sha1_32(ba) == -2017724923 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 127.
		for(int i = 114; i < 128; i ++ ) {
			ba[643] = (byte)i;
			if( sha1_32(ba) == 378897076 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 71.
		for(int i = 53; i < 72; i ++ ) {
			ba[644] = (byte)i;
			if( sha1_32(ba) == 382364730 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -126.
		for(int i = -128; i < -125; i ++ ) {
			ba[645] = (byte)i;
			if( sha1_32(ba) == -6927745 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -1.
		for(int i = -22; i < 0; i ++ ) {
			ba[646] = (byte)i;
			if( sha1_32(ba) == 289365107 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -26.
		for(int i = -36; i < -25; i ++ ) {
			ba[647] = (byte)i;
			if( sha1_32(ba) == -941455065 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -90.
		for(int i = -98; i < -89; i ++ ) {
			ba[648] = (byte)i;
			if( sha1_32(ba) == 1547061667 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 117.
		for(int i = 94; i < 118; i ++ ) {
			ba[649] = (byte)i;
			if( sha1_32(ba) == -1248697669 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -15.
		for(int i = -29; i < -14; i ++ ) {
			ba[650] = (byte)i;
			if( sha1_32(ba) == -1005976199 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -104.
		for(int i = -124; i < -103; i ++ ) {
			ba[651] = (byte)i;
			if( sha1_32(ba) == 667958453 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 39.
		for(int i = 26; i < 40; i ++ ) {
			ba[652] = (byte)i;
			if( sha1_32(ba) == 1161356590 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -86.
		for(int i = -104; i < -85; i ++ ) {
			ba[653] = (byte)i;
			if( sha1_32(ba) == -1845506679 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -111.
		for(int i = -114; i < -110; i ++ ) {
			ba[654] = (byte)i;
			if( sha1_32(ba) == 19286075 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps -59.
		for(int i = -87; i < -58; i ++ ) {
			ba[655] = (byte)i;
			if( sha1_32(ba) == -1653081851 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -10.
		for(int i = -13; i < -9; i ++ ) {
			ba[656] = (byte)i;
			if( sha1_32(ba) == -170875408 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -113.
		for(int i = -124; i < -112; i ++ ) {
			ba[657] = (byte)i;
			if( sha1_32(ba) == 586533684 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 14.
		for(int i = 5; i < 15; i ++ ) {
			ba[658] = (byte)i;
			if( sha1_32(ba) == -880531108 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 17.
		for(int i = 4; i < 18; i ++ ) {
			ba[659] = (byte)i;
			if( sha1_32(ba) == -2060134250 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -1.
		for(int i = -18; i < 0; i ++ ) {
			ba[660] = (byte)i;
			if( sha1_32(ba) == 25652872 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 51.
		for(int i = 42; i < 52; i ++ ) {
			ba[661] = (byte)i;
			if( sha1_32(ba) == 2097313665 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -109.
		for(int i = -128; i < -108; i ++ ) {
			ba[662] = (byte)i;
			if( sha1_32(ba) == 1266398122 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -9.
		for(int i = -33; i < -8; i ++ ) {
			ba[663] = (byte)i;
			if( sha1_32(ba) == -1365810882 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 82.
		for(int i = 75; i < 83; i ++ ) {
			ba[664] = (byte)i;
			if( sha1_32(ba) == 1215860600 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -78.
		for(int i = -88; i < -77; i ++ ) {
			ba[665] = (byte)i;
			if( sha1_32(ba) == 1345881436 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 48.
		for(int i = 34; i < 49; i ++ ) {
			ba[666] = (byte)i;
			if( sha1_32(ba) == 593845566 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -44.
		for(int i = -61; i < -43; i ++ ) {
			ba[667] = (byte)i;
			if( sha1_32(ba) == -296025280 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 18.
		for(int i = 3; i < 19; i ++ ) {
			ba[668] = (byte)i;
			if( sha1_32(ba) == -923919148 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 56.
		for(int i = 37; i < 57; i ++ ) {
			ba[669] = (byte)i;
			if( sha1_32(ba) == 1830197335 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -93.
		for(int i = -106; i < -92; i ++ ) {
			ba[670] = (byte)i;
			if( sha1_32(ba) == -869340123 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -86.
		for(int i = -90; i < -85; i ++ ) {
			ba[671] = (byte)i;
			if( sha1_32(ba) == -8162595 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 88.
		for(int i = 77; i < 89; i ++ ) {
			ba[672] = (byte)i;
			if( sha1_32(ba) == 1646283941 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -39.
		for(int i = -50; i < -38; i ++ ) {
			ba[673] = (byte)i;
			if( sha1_32(ba) == 430004707 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 127.
		for(int i = 114; i < 128; i ++ ) {
			ba[674] = (byte)i;
			if( sha1_32(ba) == -193200204 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 98.
		for(int i = 89; i < 99; i ++ ) {
			ba[675] = (byte)i;
			if( sha1_32(ba) == 1353030541 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -61.
		for(int i = -64; i < -60; i ++ ) {
			ba[676] = (byte)i;
			if( sha1_32(ba) == 1828857150 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -40.
		for(int i = -50; i < -39; i ++ ) {
			ba[677] = (byte)i;
			if( sha1_32(ba) == -1916372242 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -40.
		for(int i = -56; i < -39; i ++ ) {
			ba[678] = (byte)i;
			if( sha1_32(ba) == 248465553 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 105.
		for(int i = 93; i < 106; i ++ ) {
			ba[679] = (byte)i;
			if( sha1_32(ba) == 759711342 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -24.
		for(int i = -50; i < -23; i ++ ) {
			ba[680] = (byte)i;
			if( sha1_32(ba) == 1046677091 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 19.
		for(int i = 3; i < 20; i ++ ) {
			ba[681] = (byte)i;
			if( sha1_32(ba) == -683532128 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 74.
		for(int i = 68; i < 75; i ++ ) {
			ba[682] = (byte)i;
			if( sha1_32(ba) == -1813824016 ) {
				break;
			}
		}
		
		// Tries 30; a miss keeps -28.
		for(int i = -57; i < -27; i ++ ) {
			ba[683] = (byte)i;
			if( sha1_32(ba) == -1294748861 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 59.
		for(int i = 41; i < 60; i ++ ) {
			ba[684] = (byte)i;
			if( sha1_32(ba) == -460711667 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -30.
		for(int i = -52; i < -29; i ++ ) {
			ba[685] = (byte)i;
			if( sha1_32(ba) == -930590144 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -53.
		for(int i = -59; i < -52; i ++ ) {
			ba[686] = (byte)i;
			if( sha1_32(ba) == -1907812091 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -87.
		for(int i = -102; i < -86; i ++ ) {
			ba[687] = (byte)i;
			if( sha1_32(ba) == 48405684 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -75.
		for(int i = -80; i < -74; i ++ ) {
			ba[688] = (byte)i;
			if( sha1_32(ba) == -1512741896 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -126.
		for(int i = -128; i < -125; i ++ ) {
			ba[689] = (byte)i;
			if( sha1_32(ba) == -1762150477 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 68.
		for(int i = 62; i < 69; i ++ ) {
			ba[690] = (byte)i;
			if( sha1_32(ba) == -149072313 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 54.
		for(int i = 40; i < 55; i ++ ) {
			ba[691] = (byte)i;
			if( sha1_32(ba) == 170873626 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -104.
		for(int i = -117; i < -103; i ++ ) {
			ba[692] = (byte)i;
			if( sha1_32(ba) == 687218666 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -42.
		for(int i = -66; i < -41; i ++ ) {
			ba[693] = (byte)i;
			if( sha1_32(ba) == -1061861723 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 64.
		for(int i = 48; i < 65; i ++ ) {
			ba[694] = (byte)i;
			if( sha1_32(ba) == 540670461 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 77.
		for(int i = 66; i < 78; i ++ ) {
			ba[695] = (byte)i;
			if( sha1_32(ba) == -680059725 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 96.
		for(int i = 81; i < 97; i ++ ) {
			ba[696] = (byte)i;
			if( sha1_32(ba) == -1335646229 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -97.
		for(int i = -112; i < -96; i ++ ) {
			ba[697] = (byte)i;
			if( sha1_32(ba) == -1878215753 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 107.
		for(int i = 95; i < 108; i ++ ) {
			ba[698] = (byte)i;
			if( sha1_32(ba) == 1214563913 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -16.
		for(int i = -18; i < -15; i ++ ) {
			ba[699] = (byte)i;
			if( sha1_32(ba) == -1660732259 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 33.
		for(int i = 13; i < 34; i ++ ) {
			ba[700] = (byte)i;
			if( sha1_32(ba) == 25713999 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -32.
		for(int i = -54; i < -31; i ++ ) {
			ba[701] = (byte)i;
			if( sha1_32(ba) == -1698889017 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 96.
		for(int i = 70; i < 97; i ++ ) {
			ba[702] = (byte)i;
			if( sha1_32(ba) == -580444080 ) {
				break;
			}
		}
		
		// Tries 30; a miss keeps 46.
		for(int i = 17; i < 47; i ++ ) {
			ba[703] = (byte)i;
			if( sha1_32(ba) == 983142329 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -117.
		for(int i = -128; i < -116; i ++ ) {
			ba[704] = (byte)i;
			if( sha1_32(ba) == 323042043 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 58.
		for(int i = 44; i < 59; i ++ ) {
			ba[705] = (byte)i;
			if( sha1_32(ba) == -769437087 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -44.
		for(int i = -46; i < -43; i ++ ) {
			ba[706] = (byte)i;
			if( sha1_32(ba) == -908586926 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 127.
		for(int i = 111; i < 128; i ++ ) {
			ba[707] = (byte)i;
			if( sha1_32(ba) == -1713962435 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 119.
		for(int i = 107; i < 120; i ++ ) {
			ba[708] = (byte)i;
			if( sha1_32(ba) == -1115035943 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -17.
		for(int i = -24; i < -16; i ++ ) {
			ba[709] = (byte)i;
			if( sha1_32(ba) == 240811939 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -94.
		for(int i = -110; i < -93; i ++ ) {
			ba[710] = (byte)i;
			if( sha1_32(ba) == 2116665073 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 79.
		for(int i = 68; i < 80; i ++ ) {
			ba[711] = (byte)i;
			if( sha1_32(ba) == 220821927 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -112.
		for(int i = -128; i < -111; i ++ ) {
			ba[712] = (byte)i;
			if( sha1_32(ba) == -1187123728 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -52.
		for(int i = -63; i < -51; i ++ ) {
			ba[713] = (byte)i;
			if( sha1_32(ba) == -981152693 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -97.
		for(int i = -109; i < -96; i ++ ) {
			ba[714] = (byte)i;
			if( sha1_32(ba) == -45770808 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 115.
		for(int i = 109; i < 116; i ++ ) {
			ba[715] = (byte)i;
			if( sha1_32(ba) == -1609941236 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 95.
		for(int i = 85; i < 96; i ++ ) {
			ba[716] = (byte)i;
			if( sha1_32(ba) == 160412923 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -103.
		for(int i = -107; i < -102; i ++ ) {
			ba[717] = (byte)i;
			if( sha1_32(ba) == -1513350742 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -74.
		for(int i = -84; i < -73; i ++ ) {
			ba[718] = (byte)i;
			if( sha1_32(ba) == 1954282968 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 17.
		for(int i = 5; i < 18; i ++ ) {
			ba[719] = (byte)i;
			if( sha1_32(ba) == -1928512757 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 62.
		for(int i = 37; i < 63; i ++ ) {
			ba[720] = (byte)i;
			if( sha1_32(ba) == -212747521 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -78.
		for(int i = -94; i < -77; i ++ ) {
			ba[721] = (byte)i;
			if( sha1_32(ba) == -49664480 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 99.
		for(int i = 84; i < 100; i ++ ) {
			ba[722] = (byte)i;
			if( sha1_32(ba) == -1730647168 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -67.
		for(int i = -71; i < -66; i ++ ) {
			ba[723] = (byte)i;
			if( sha1_32(ba) == 1529507003 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 122.
		for(int i = 109; i < 123; i ++ ) {
			ba[724] = (byte)i;
			if( sha1_32(ba) == -1432511549 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -37.
		for(int i = -62; i < -36; i ++ ) {
			ba[725] = (byte)i;
			if( sha1_32(ba) == 1605717580 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 6.
		for(int i = -14; i < 7; i ++ ) {
			ba[726] = (byte)i;
			if( sha1_32(ba) == 973133286 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -106.
		for(int i = -127; i < -105; i ++ ) {
			ba[727] = (byte)i;
			if( sha1_32(ba) == -1646842769 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -100.
		for(int i = -126; i < -99; i ++ ) {
			ba[728] = (byte)i;
			if( sha1_32(ba) == 642422346 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -16.
		for(int i = -41; i < -15; i ++ ) {
			ba[729] = (byte)i;
			if( sha1_32(ba) == -1716225220 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -122.
		for(int i = -128; i < -121; i ++ ) {
			ba[730] = (byte)i;
			if( sha1_32(ba) == 714931267 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -44.
		for(int i = -58; i < -43; i ++ ) {
			ba[731] = (byte)i;
			if( sha1_32(ba) == -754544960 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 110.
		for(int i = 93; i < 111; i ++ ) {
			ba[732] = (byte)i;
			if( sha1_32(ba) == 536936440 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -95.
		for(int i = -104; i < -94; i ++ ) {
			ba[733] = (byte)i;
			if( sha1_32(ba) == 906788979 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 5.
		for(int i = -5; i < 6; i ++ ) {
			ba[734] = (byte)i;
			if( sha1_32(ba) == -677218519 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 42.
		for(int i = 27; i < 43; i ++ ) {
			ba[735] = (byte)i;
			if( sha1_32(ba) == -2022505670 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -103.
		for(int i = -118; i < -102; i ++ ) {
			ba[736] = (byte)i;
			if( sha1_32(ba) == -735631087 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -110.
		for(int i = -121; i < -109; i ++ ) {
			ba[737] = (byte)i;
			if( sha1_32(ba) == -2099178292 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 100.
		for(int i = 75; i < 101; i ++ ) {
			ba[738] = (byte)i;
			if( sha1_32(ba) == -1527441851 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -111.
		for(int i = -128; i < -110; i ++ ) {
			ba[739] = (byte)i;
			if( sha1_32(ba) == 1604592636 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 38.
		for(int i = 22; i < 39; i ++ ) {
			ba[740] = (byte)i;
			if( sha1_32(ba) == -1957741722 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 57.
		for(int i = 46; i < 58; i ++ ) {
			ba[741] = (byte)i;
			if( sha1_32(ba) == -150796628 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -86.
		for(int i = -104; i < -85; i ++ ) {
			ba[742] = (byte)i;
			if( sha1_32(ba) == 973902860 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -92.
		for(int i = -105; i < -91; i ++ ) {
			ba[743] = (byte)i;
			if( sha1_32(ba) == 1560673363 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 56.
		for(int i = 47; i < 57; i ++ ) {
			ba[744] = (byte)i;
			if( sha1_32(ba) == 1035384443 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 18.
		for(int i = 9; i < 19; i ++ ) {
			ba[745] = (byte)i;
			if( sha1_32(ba) == -2014325042 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 74.
		for(int i = 61; i < 75; i ++ ) {
			ba[746] = (byte)i;
			if( sha1_32(ba) == -78840200 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 21.
		for(int i = 3; i < 22; i ++ ) {
			ba[747] = (byte)i;
			if( sha1_32(ba) == -1511388439 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 91.
		for(int i = 67; i < 92; i ++ ) {
			ba[748] = (byte)i;
			if( sha1_32(ba) == -1278982430 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 36.
		for(int i = 18; i < 37; i ++ ) {
			ba[749] = (byte)i;
			if( sha1_32(ba) == -2098274716 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -98.
		for(int i = -110; i < -97; i ++ ) {
			ba[750] = (byte)i;
			if( sha1_32(ba) == -725055170 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 40.
		for(int i = 18; i < 41; i ++ ) {
			ba[751] = (byte)i;
			if( sha1_32(ba) == 1665759309 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -80.
		for(int i = -92; i < -79; i ++ ) {
			ba[752] = (byte)i;
			if( sha1_32(ba) == 867416724 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 11.
		for(int i = 9; i < 12; i ++ ) {
			ba[753] = (byte)i;
			if( sha1_32(ba) == -1609226210 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -79.
		for(int i = -101; i < -78; i ++ ) {
			ba[754] = (byte)i;
			if( sha1_32(ba) == 1709911136 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -76.
		for(int i = -91; i < -75; i ++ ) {
			ba[755] = (byte)i;
			if( sha1_32(ba) == 1677453832 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -25.
		for(int i = -38; i < -24; i ++ ) {
			ba[756] = (byte)i;
			if( sha1_32(ba) == -1106390042 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 103.
		for(int i = 87; i < 104; i ++ ) {
			ba[757] = (byte)i;
			if( sha1_32(ba) == 705678373 ) {
				break;
			}
		}
		
		// Tries -1, 0 and 1; a miss keeps 1.
		for(int i = -1; i < 2; i ++ ) {
			ba[758] = (byte)i;
			if( sha1_32(ba) == -1161924348 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -61.
		for(int i = -85; i < -60; i ++ ) {
			ba[759] = (byte)i;
			if( sha1_32(ba) == 1662673937 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 75.
		for(int i = 60; i < 76; i ++ ) {
			ba[760] = (byte)i;
			if( sha1_32(ba) == -109503385 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -87.
		for(int i = -108; i < -86; i ++ ) {
			ba[761] = (byte)i;
			if( sha1_32(ba) == 369758360 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 95.
		for(int i = 83; i < 96; i ++ ) {
			ba[762] = (byte)i;
			if( sha1_32(ba) == 1559575958 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 1.
		for(int i = -8; i < 2; i ++ ) {
			ba[763] = (byte)i;
			if( sha1_32(ba) == 94983767 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -19.
		for(int i = -38; i < -18; i ++ ) {
			ba[764] = (byte)i;
			if( sha1_32(ba) == 887265234 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 39.
		for(int i = 16; i < 40; i ++ ) {
			ba[765] = (byte)i;
			if( sha1_32(ba) == 67571724 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -81.
		for(int i = -89; i < -80; i ++ ) {
			ba[766] = (byte)i;
			if( sha1_32(ba) == -1468769511 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 35.
		for(int i = 15; i < 36; i ++ ) {
			ba[767] = (byte)i;
			if( sha1_32(ba) == 812528363 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 88. The next block checks against this same value.
		for(int i = 71; i < 89; i ++ ) {
			ba[768] = (byte)i;
			if( sha1_32(ba) == -481598077 ) {
				break;
			}
		}
		
		// Because the target is the previous block's, a match must undo any change to the hash
		// made by writing ba[769]. Tries 14; a miss keeps 1.
		for(int i = -12; i < 2; i ++ ) {
			ba[769] = (byte)i;
			if( sha1_32(ba) == -481598077 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps 35.
		for(int i = 32; i < 36; i ++ ) {
			ba[770] = (byte)i;
			if( sha1_32(ba) == -342257428 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 97.
		for(int i = 75; i < 98; i ++ ) {
			ba[771] = (byte)i;
			if( sha1_32(ba) == -180756460 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 29.
		for(int i = 2; i < 30; i ++ ) {
			ba[772] = (byte)i;
			if( sha1_32(ba) == 1910061846 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 127.
		for(int i = 123; i < 128; i ++ ) {
			ba[773] = (byte)i;
			if( sha1_32(ba) == -1484043644 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 71.
		for(int i = 59; i < 72; i ++ ) {
			ba[774] = (byte)i;
			if( sha1_32(ba) == -513069765 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 101.
		for(int i = 77; i < 102; i ++ ) {
			ba[775] = (byte)i;
			if( sha1_32(ba) == -184725814 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -117.
		for(int i = -128; i < -116; i ++ ) {
			ba[776] = (byte)i;
			if( sha1_32(ba) == -513535346 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 96.
		for(int i = 76; i < 97; i ++ ) {
			ba[777] = (byte)i;
			if( sha1_32(ba) == 342951890 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -57.
		for(int i = -73; i < -56; i ++ ) {
			ba[778] = (byte)i;
			if( sha1_32(ba) == 161664035 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 68.
		for(int i = 49; i < 69; i ++ ) {
			ba[779] = (byte)i;
			if( sha1_32(ba) == -1049250715 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 43.
		for(int i = 36; i < 44; i ++ ) {
			ba[780] = (byte)i;
			if( sha1_32(ba) == -1775998875 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -113.
		for(int i = -128; i < -112; i ++ ) {
			ba[781] = (byte)i;
			if( sha1_32(ba) == 444633275 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 49.
		for(int i = 29; i < 50; i ++ ) {
			ba[782] = (byte)i;
			if( sha1_32(ba) == 1515583858 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 6.
		for(int i = -17; i < 7; i ++ ) {
			ba[783] = (byte)i;
			if( sha1_32(ba) == 836673563 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 25.
		for(int i = 10; i < 26; i ++ ) {
			ba[784] = (byte)i;
			if( sha1_32(ba) == 1395010920 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -20.
		for(int i = -38; i < -19; i ++ ) {
			ba[785] = (byte)i;
			if( sha1_32(ba) == 777851127 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -14.
		for(int i = -31; i < -13; i ++ ) {
			ba[786] = (byte)i;
			if( sha1_32(ba) == -1439772567 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -49.
		for(int i = -61; i < -48; i ++ ) {
			ba[787] = (byte)i;
			if( sha1_32(ba) == 1927163365 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -64.
		for(int i = -88; i < -63; i ++ ) {
			ba[788] = (byte)i;
			if( sha1_32(ba) == -2026071629 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -96.
		for(int i = -108; i < -95; i ++ ) {
			ba[789] = (byte)i;
			if( sha1_32(ba) == -1961681981 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -38.
		for(int i = -43; i < -37; i ++ ) {
			ba[790] = (byte)i;
			if( sha1_32(ba) == -1905292428 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 83.
		for(int i = 61; i < 84; i ++ ) {
			ba[791] = (byte)i;
			if( sha1_32(ba) == 588277647 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -40.
		for(int i = -63; i < -39; i ++ ) {
			ba[792] = (byte)i;
			if( sha1_32(ba) == -2097861367 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 114.
		for(int i = 99; i < 115; i ++ ) {
			ba[793] = (byte)i;
			if( sha1_32(ba) == -1493465230 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -35.
		for(int i = -51; i < -34; i ++ ) {
			ba[794] = (byte)i;
			if( sha1_32(ba) == -747477395 ) {
				break;
			}
		}
		
		// Tries 30; a miss keeps 37.
		for(int i = 8; i < 38; i ++ ) {
			ba[795] = (byte)i;
			if( sha1_32(ba) == -1200873549 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -41.
		for(int i = -64; i < -40; i ++ ) {
			ba[796] = (byte)i;
			if( sha1_32(ba) == -157421667 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -12.
		for(int i = -34; i < -11; i ++ ) {
			ba[797] = (byte)i;
			if( sha1_32(ba) == 12345966 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 33.
		for(int i = 15; i < 34; i ++ ) {
			ba[798] = (byte)i;
			if( sha1_32(ba) == 490122822 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -49.
		for(int i = -65; i < -48; i ++ ) {
			ba[799] = (byte)i;
			if( sha1_32(ba) == -807060639 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 116.
		for(int i = 90; i < 117; i ++ ) {
			ba[800] = (byte)i;
			if( sha1_32(ba) == 40893978 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 32.
		for(int i = 21; i < 33; i ++ ) {
			ba[801] = (byte)i;
			if( sha1_32(ba) == 1033601743 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -28.
		for(int i = -32; i < -27; i ++ ) {
			ba[802] = (byte)i;
			if( sha1_32(ba) == 55951180 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 83.
		for(int i = 71; i < 84; i ++ ) {
			ba[803] = (byte)i;
			if( sha1_32(ba) == -1438988298 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 34.
		for(int i = 9; i < 35; i ++ ) {
			ba[804] = (byte)i;
			if( sha1_32(ba) == 1656368888 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 68.
		for(int i = 53; i < 69; i ++ ) {
			ba[805] = (byte)i;
			if( sha1_32(ba) == -450155154 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 127.
		for(int i = 118; i < 128; i ++ ) {
			ba[806] = (byte)i;
			if( sha1_32(ba) == -1978361576 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 26.
		for(int i = 7; i < 27; i ++ ) {
			ba[807] = (byte)i;
			if( sha1_32(ba) == -1286652470 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -94.
		for(int i = -108; i < -93; i ++ ) {
			ba[808] = (byte)i;
			if( sha1_32(ba) == 713742301 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 52.
		for(int i = 39; i < 53; i ++ ) {
			ba[809] = (byte)i;
			if( sha1_32(ba) == 1193398509 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps 109.
		for(int i = 81; i < 110; i ++ ) {
			ba[810] = (byte)i;
			if( sha1_32(ba) == -1140792536 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -116.
		for(int i = -125; i < -115; i ++ ) {
			ba[811] = (byte)i;
			if( sha1_32(ba) == 1541164 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 43.
		for(int i = 37; i < 44; i ++ ) {
			ba[812] = (byte)i;
			if( sha1_32(ba) == 491077798 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 47.
		for(int i = 35; i < 48; i ++ ) {
			ba[813] = (byte)i;
			if( sha1_32(ba) == 855717526 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 7.
		for(int i = 3; i < 8; i ++ ) {
			ba[814] = (byte)i;
			if( sha1_32(ba) == 637796174 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -11.
		for(int i = -22; i < -10; i ++ ) {
			ba[815] = (byte)i;
			if( sha1_32(ba) == 563374432 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -1.
		for(int i = -17; i < 0; i ++ ) {
			ba[816] = (byte)i;
			if( sha1_32(ba) == 734460970 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 96.
		for(int i = 84; i < 97; i ++ ) {
			ba[817] = (byte)i;
			if( sha1_32(ba) == 1313355237 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 37.
		for(int i = 23; i < 38; i ++ ) {
			ba[818] = (byte)i;
			if( sha1_32(ba) == 678738452 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 58.
		for(int i = 42; i < 59; i ++ ) {
			ba[819] = (byte)i;
			if( sha1_32(ba) == -445731511 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 19.
		for(int i = 12; i < 20; i ++ ) {
			ba[820] = (byte)i;
			if( sha1_32(ba) == -389457846 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -13.
		for(int i = -27; i < -12; i ++ ) {
			ba[821] = (byte)i;
			if( sha1_32(ba) == 609900642 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 112.
		for(int i = 90; i < 113; i ++ ) {
			ba[822] = (byte)i;
			if( sha1_32(ba) == -1414160163 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -48.
		for(int i = -67; i < -47; i ++ ) {
			ba[823] = (byte)i;
			if( sha1_32(ba) == 411325998 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 126.
		for(int i = 109; i < 127; i ++ ) {
			ba[824] = (byte)i;
			if( sha1_32(ba) == -255637088 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -75.
		for(int i = -85; i < -74; i ++ ) {
			ba[825] = (byte)i;
			if( sha1_32(ba) == -1072818702 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 41.
		for(int i = 37; i < 42; i ++ ) {
			ba[826] = (byte)i;
			if( sha1_32(ba) == 1485693502 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 49.
		for(int i = 34; i < 50; i ++ ) {
			ba[827] = (byte)i;
			if( sha1_32(ba) == 1765481900 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -65.
		for(int i = -87; i < -64; i ++ ) {
			ba[828] = (byte)i;
			if( sha1_32(ba) == 16897734 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 45.
		for(int i = 28; i < 46; i ++ ) {
			ba[829] = (byte)i;
			if( sha1_32(ba) == -569625844 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -77.
		for(int i = -81; i < -76; i ++ ) {
			ba[830] = (byte)i;
			if( sha1_32(ba) == -2044548583 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -61.
		for(int i = -78; i < -60; i ++ ) {
			ba[831] = (byte)i;
			if( sha1_32(ba) == -1410380954 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -90.
		for(int i = -108; i < -89; i ++ ) {
			ba[832] = (byte)i;
			if( sha1_32(ba) == 28557407 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 95.
		for(int i = 89; i < 96; i ++ ) {
			ba[833] = (byte)i;
			if( sha1_32(ba) == -286448963 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 71.
		for(int i = 56; i < 72; i ++ ) {
			ba[834] = (byte)i;
			if( sha1_32(ba) == 2018816255 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -4.
		for(int i = -17; i < -3; i ++ ) {
			ba[835] = (byte)i;
			if( sha1_32(ba) == 1194165093 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -4.
		for(int i = -9; i < -3; i ++ ) {
			ba[836] = (byte)i;
			if( sha1_32(ba) == -833143604 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -89.
		for(int i = -111; i < -88; i ++ ) {
			ba[837] = (byte)i;
			if( sha1_32(ba) == 738878907 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -40.
		for(int i = -50; i < -39; i ++ ) {
			ba[838] = (byte)i;
			if( sha1_32(ba) == -891803135 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 67. The block that follows reuses this target.
		for(int i = 52; i < 68; i ++ ) {
			ba[839] = (byte)i;
			if( sha1_32(ba) == -1236266050 ) {
				break;
			}
		}
		
		// The target is unchanged from the block before, so the match leaves the hash as ba[839]'s
		// block produced it. Tries 23; a miss keeps 15.
		for(int i = -7; i < 16; i ++ ) {
			ba[840] = (byte)i;
			if( sha1_32(ba) == -1236266050 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -2.
		for(int i = -16; i < -1; i ++ ) {
			ba[841] = (byte)i;
			if( sha1_32(ba) == -284366388 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 90.
		for(int i = 88; i < 91; i ++ ) {
			ba[842] = (byte)i;
			if( sha1_32(ba) == 1576337528 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 115.
		for(int i = 96; i < 116; i ++ ) {
			ba[843] = (byte)i;
			if( sha1_32(ba) == 1184699574 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 7.
		for(int i = -10; i < 8; i ++ ) {
			ba[844] = (byte)i;
			if( sha1_32(ba) == 1323844112 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 30.
		for(int i = 4; i < 31; i ++ ) {
			ba[845] = (byte)i;
			if( sha1_32(ba) == 1213593644 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 12.
		for(int i = -9; i < 13; i ++ ) {
			ba[846] = (byte)i;
			if( sha1_32(ba) == -1305047995 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 96.
		for(int i = 74; i < 97; i ++ ) {
			ba[847] = (byte)i;
			if( sha1_32(ba) == -749252055 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -33.
		for(int i = -53; i < -32; i ++ ) {
			ba[848] = (byte)i;
			if( sha1_32(ba) == -2138220856 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 62.
		for(int i = 54; i < 63; i ++ ) {
			ba[849] = (byte)i;
			if( sha1_32(ba) == -1078398603 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 120.
		for(int i = 104; i < 121; i ++ ) {
			ba[850] = (byte)i;
			if( sha1_32(ba) == -1039106003 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 19.
		for(int i = 11; i < 20; i ++ ) {
			ba[851] = (byte)i;
			if( sha1_32(ba) == 2082426955 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 52.
		for(int i = 30; i < 53; i ++ ) {
			ba[852] = (byte)i;
			if( sha1_32(ba) == -2087543327 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 14.
		for(int i = 0; i < 15; i ++ ) {
			ba[853] = (byte)i;
			if( sha1_32(ba) == 2056183649 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 20.
		for(int i = -4; i < 21; i ++ ) {
			ba[854] = (byte)i;
			if( sha1_32(ba) == -1453759801 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 45.
		for(int i = 30; i < 46; i ++ ) {
			ba[855] = (byte)i;
			if( sha1_32(ba) == 528989611 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 62.
		for(int i = 49; i < 63; i ++ ) {
			ba[856] = (byte)i;
			if( sha1_32(ba) == -1416841391 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -9.
		for(int i = -23; i < -8; i ++ ) {
			ba[857] = (byte)i;
			if( sha1_32(ba) == -669868382 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -38.
		for(int i = -56; i < -37; i ++ ) {
			ba[858] = (byte)i;
			if( sha1_32(ba) == 1836925775 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 13.
		for(int i = 4; i < 14; i ++ ) {
			ba[859] = (byte)i;
			if( sha1_32(ba) == 1889938142 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 115.
		for(int i = 90; i < 116; i ++ ) {
			ba[860] = (byte)i;
			if( sha1_32(ba) == 791642228 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 32.
		for(int i = 15; i < 33; i ++ ) {
			ba[861] = (byte)i;
			if( sha1_32(ba) == 2020799347 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 46.
		for(int i = 31; i < 47; i ++ ) {
			ba[862] = (byte)i;
			if( sha1_32(ba) == -573306783 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 10.
		for(int i = -5; i < 11; i ++ ) {
			ba[863] = (byte)i;
			if( sha1_32(ba) == 952548717 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 19.
		for(int i = 1; i < 20; i ++ ) {
			ba[864] = (byte)i;
			if( sha1_32(ba) == -35271388 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 65.
		for(int i = 47; i < 66; i ++ ) {
			ba[865] = (byte)i;
			if( sha1_32(ba) == -212473490 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -105.
		for(int i = -128; i < -104; i ++ ) {
			ba[866] = (byte)i;
			if( sha1_32(ba) == -1319433908 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 69.
		for(int i = 53; i < 70; i ++ ) {
			ba[867] = (byte)i;
			if( sha1_32(ba) == 1863543216 ) {
				break;
			}
		}
		
		// Tries 30; a miss keeps -28.
		for(int i = -57; i < -27; i ++ ) {
			ba[868] = (byte)i;
			if( sha1_32(ba) == 1543019721 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -107.
		for(int i = -128; i < -106; i ++ ) {
			ba[869] = (byte)i;
			if( sha1_32(ba) == -2121595384 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -32.
		for(int i = -41; i < -31; i ++ ) {
			ba[870] = (byte)i;
			if( sha1_32(ba) == 1262327520 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 98.
		for(int i = 78; i < 99; i ++ ) {
			ba[871] = (byte)i;
			if( sha1_32(ba) == 2010975778 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 109.
		for(int i = 90; i < 110; i ++ ) {
			ba[872] = (byte)i;
			if( sha1_32(ba) == -1432013620 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 67.
		for(int i = 58; i < 68; i ++ ) {
			ba[873] = (byte)i;
			if( sha1_32(ba) == -81613546 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 92.
		for(int i = 74; i < 93; i ++ ) {
			ba[874] = (byte)i;
			if( sha1_32(ba) == 2086475455 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -61.
		for(int i = -83; i < -60; i ++ ) {
			ba[875] = (byte)i;
			if( sha1_32(ba) == -681333136 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -33.
		for(int i = -57; i < -32; i ++ ) {
			ba[876] = (byte)i;
			if( sha1_32(ba) == -1827247695 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -111.
		for(int i = -128; i < -110; i ++ ) {
			ba[877] = (byte)i;
			if( sha1_32(ba) == -6927201 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 53.
		for(int i = 37; i < 54; i ++ ) {
			ba[878] = (byte)i;
			if( sha1_32(ba) == -817750658 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -90.
		for(int i = -102; i < -89; i ++ ) {
			ba[879] = (byte)i;
			if( sha1_32(ba) == 648354512 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 124.
		for(int i = 120; i < 125; i ++ ) {
			ba[880] = (byte)i;
			if( sha1_32(ba) == -211381736 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 116.
		for(int i = 94; i < 117; i ++ ) {
			ba[881] = (byte)i;
			if( sha1_32(ba) == 1987003399 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 79.
		for(int i = 58; i < 80; i ++ ) {
			ba[882] = (byte)i;
			if( sha1_32(ba) == 1570620027 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 121.
		for(int i = 102; i < 122; i ++ ) {
			ba[883] = (byte)i;
			if( sha1_32(ba) == -1044997161 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 107.
		for(int i = 96; i < 108; i ++ ) {
			ba[884] = (byte)i;
			if( sha1_32(ba) == -380586942 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps 80.
		for(int i = 77; i < 81; i ++ ) {
			ba[885] = (byte)i;
			if( sha1_32(ba) == 408497043 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -41.
		for(int i = -62; i < -40; i ++ ) {
			ba[886] = (byte)i;
			if( sha1_32(ba) == 789506774 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -65.
		for(int i = -84; i < -64; i ++ ) {
			ba[887] = (byte)i;
			if( sha1_32(ba) == 159736129 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 106.
		for(int i = 85; i < 107; i ++ ) {
			ba[888] = (byte)i;
			if( sha1_32(ba) == 933410315 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 7.
		for(int i = -17; i < 8; i ++ ) {
			ba[889] = (byte)i;
			if( sha1_32(ba) == 1000972070 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -41.
		for(int i = -59; i < -40; i ++ ) {
			ba[890] = (byte)i;
			if( sha1_32(ba) == -1490301723 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 90.
		for(int i = 74; i < 91; i ++ ) {
			ba[891] = (byte)i;
			if( sha1_32(ba) == -968060056 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -23.
		for(int i = -38; i < -22; i ++ ) {
			ba[892] = (byte)i;
			if( sha1_32(ba) == 1797328689 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 43.
		for(int i = 21; i < 44; i ++ ) {
			ba[893] = (byte)i;
			if( sha1_32(ba) == -1867868742 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 49.
		for(int i = 40; i < 50; i ++ ) {
			ba[894] = (byte)i;
			if( sha1_32(ba) == 1808190188 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -64.
		for(int i = -84; i < -63; i ++ ) {
			ba[895] = (byte)i;
			if( sha1_32(ba) == 994392592 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -77.
		for(int i = -87; i < -76; i ++ ) {
			ba[896] = (byte)i;
			if( sha1_32(ba) == -157623753 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 125.
		for(int i = 103; i < 126; i ++ ) {
			ba[897] = (byte)i;
			if( sha1_32(ba) == 233722764 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 32.
		for(int i = 22; i < 33; i ++ ) {
			ba[898] = (byte)i;
			if( sha1_32(ba) == 1547657943 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -78.
		for(int i = -85; i < -77; i ++ ) {
			ba[899] = (byte)i;
			if( sha1_32(ba) == 1677525455 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 7.
		for(int i = 1; i < 8; i ++ ) {
			ba[900] = (byte)i;
			if( sha1_32(ba) == -1253014739 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 65.
		for(int i = 45; i < 66; i ++ ) {
			ba[901] = (byte)i;
			if( sha1_32(ba) == 1993388385 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps -96.
		for(int i = -124; i < -95; i ++ ) {
			ba[902] = (byte)i;
			if( sha1_32(ba) == -1508317928 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -48.
		for(int i = -68; i < -47; i ++ ) {
			ba[903] = (byte)i;
			if( sha1_32(ba) == 1812704055 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 93.
		for(int i = 79; i < 94; i ++ ) {
			ba[904] = (byte)i;
			if( sha1_32(ba) == 445001575 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -57.
		for(int i = -77; i < -56; i ++ ) {
			ba[905] = (byte)i;
			if( sha1_32(ba) == 1827348584 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 1.
		for(int i = -20; i < 2; i ++ ) {
			ba[906] = (byte)i;
			if( sha1_32(ba) == 1037773108 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -112.
		for(int i = -128; i < -111; i ++ ) {
			ba[907] = (byte)i;
			if( sha1_32(ba) == -467506739 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 74.
		for(int i = 66; i < 75; i ++ ) {
			ba[908] = (byte)i;
			if( sha1_32(ba) == -2070286677 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 63.
		for(int i = 44; i < 64; i ++ ) {
			ba[909] = (byte)i;
			if( sha1_32(ba) == -889930279 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -12.
		for(int i = -29; i < -11; i ++ ) {
			ba[910] = (byte)i;
			if( sha1_32(ba) == -1489504617 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 58.
		for(int i = 54; i < 59; i ++ ) {
			ba[911] = (byte)i;
			if( sha1_32(ba) == 304628920 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 2.
		for(int i = -17; i < 3; i ++ ) {
			ba[912] = (byte)i;
			if( sha1_32(ba) == 24277483 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps -14.
		for(int i = -42; i < -13; i ++ ) {
			ba[913] = (byte)i;
			if( sha1_32(ba) == -2104003348 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -104.
		for(int i = -118; i < -103; i ++ ) {
			ba[914] = (byte)i;
			if( sha1_32(ba) == 1276240697 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -105.
		for(int i = -121; i < -104; i ++ ) {
			ba[915] = (byte)i;
			if( sha1_32(ba) == 888292832 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 124.
		for(int i = 103; i < 125; i ++ ) {
			ba[916] = (byte)i;
			if( sha1_32(ba) == 1025840251 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 55.
		for(int i = 41; i < 56; i ++ ) {
			ba[917] = (byte)i;
			if( sha1_32(ba) == 1671921650 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 15.
		for(int i = -10; i < 16; i ++ ) {
			ba[918] = (byte)i;
			if( sha1_32(ba) == 1789940631 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -84.
		for(int i = -91; i < -83; i ++ ) {
			ba[919] = (byte)i;
			if( sha1_32(ba) == 1507750709 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 110.
		for(int i = 99; i < 111; i ++ ) {
			ba[920] = (byte)i;
			if( sha1_32(ba) == 701641990 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 13.
		for(int i = -5; i < 14; i ++ ) {
			ba[921] = (byte)i;
			if( sha1_32(ba) == -775084226 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps 75.
		for(int i = 72; i < 76; i ++ ) {
			ba[922] = (byte)i;
			if( sha1_32(ba) == -539880158 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -23.
		for(int i = -39; i < -22; i ++ ) {
			ba[923] = (byte)i;
			if( sha1_32(ba) == -583319410 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 10.
		for(int i = -17; i < 11; i ++ ) {
			ba[924] = (byte)i;
			if( sha1_32(ba) == -268709379 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -44.
		for(int i = -60; i < -43; i ++ ) {
			ba[925] = (byte)i;
			if( sha1_32(ba) == 1826224373 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 80.
		for(int i = 60; i < 81; i ++ ) {
			ba[926] = (byte)i;
			if( sha1_32(ba) == 4605146 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -73.
		for(int i = -89; i < -72; i ++ ) {
			ba[927] = (byte)i;
			if( sha1_32(ba) == 591810489 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 76.
		for(int i = 55; i < 77; i ++ ) {
			ba[928] = (byte)i;
			if( sha1_32(ba) == 343484585 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -123.
		for(int i = -128; i < -122; i ++ ) {
			ba[929] = (byte)i;
			if( sha1_32(ba) == 1846075260 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -56.
		for(int i = -74; i < -55; i ++ ) {
			ba[930] = (byte)i;
			if( sha1_32(ba) == 334001964 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 6.
		for(int i = -6; i < 7; i ++ ) {
			ba[931] = (byte)i;
			if( sha1_32(ba) == -559163409 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -116.
		for(int i = -128; i < -115; i ++ ) {
			ba[932] = (byte)i;
			if( sha1_32(ba) == 1050621705 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -35.
		for(int i = -47; i < -34; i ++ ) {
			ba[933] = (byte)i;
			if( sha1_32(ba) == -866940844 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 47.
		for(int i = 21; i < 48; i ++ ) {
			ba[934] = (byte)i;
			if( sha1_32(ba) == 460278954 ) {
				break;
			}
		}
		
		// Tries 29; a miss keeps -50.
		for(int i = -78; i < -49; i ++ ) {
			ba[935] = (byte)i;
			if( sha1_32(ba) == 74040717 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -84.
		for(int i = -106; i < -83; i ++ ) {
			ba[936] = (byte)i;
			if( sha1_32(ba) == 2110714523 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 54.
		for(int i = 39; i < 55; i ++ ) {
			ba[937] = (byte)i;
			if( sha1_32(ba) == 350063455 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -115.
		for(int i = -128; i < -114; i ++ ) {
			ba[938] = (byte)i;
			if( sha1_32(ba) == 217792782 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 22.
		for(int i = 12; i < 23; i ++ ) {
			ba[939] = (byte)i;
			if( sha1_32(ba) == 1466063172 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -114.
		for(int i = -128; i < -113; i ++ ) {
			ba[940] = (byte)i;
			if( sha1_32(ba) == 337868728 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -100.
		for(int i = -117; i < -99; i ++ ) {
			ba[941] = (byte)i;
			if( sha1_32(ba) == 1831817616 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 1.
		for(int i = -4; i < 2; i ++ ) {
			ba[942] = (byte)i;
			if( sha1_32(ba) == -1610872385 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -50.
		for(int i = -73; i < -49; i ++ ) {
			ba[943] = (byte)i;
			if( sha1_32(ba) == -753282500 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps -71.
		for(int i = -98; i < -70; i ++ ) {
			ba[944] = (byte)i;
			if( sha1_32(ba) == 246139444 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -49.
		for(int i = -70; i < -48; i ++ ) {
			ba[945] = (byte)i;
			if( sha1_32(ba) == -1959081425 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -82.
		for(int i = -98; i < -81; i ++ ) {
			ba[946] = (byte)i;
			if( sha1_32(ba) == 727131845 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 121.
		for(int i = 108; i < 122; i ++ ) {
			ba[947] = (byte)i;
			if( sha1_32(ba) == -1479998216 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 55.
		for(int i = 33; i < 56; i ++ ) {
			ba[948] = (byte)i;
			if( sha1_32(ba) == -729755061 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 63.
		for(int i = 40; i < 64; i ++ ) {
			ba[949] = (byte)i;
			if( sha1_32(ba) == -22973208 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -109.
		for(int i = -120; i < -108; i ++ ) {
			ba[950] = (byte)i;
			if( sha1_32(ba) == 378658760 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -7.
		for(int i = -15; i < -6; i ++ ) {
			ba[951] = (byte)i;
			if( sha1_32(ba) == -2013637306 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 122.
		for(int i = 109; i < 123; i ++ ) {
			ba[952] = (byte)i;
			if( sha1_32(ba) == -541075949 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -89.
		for(int i = -105; i < -88; i ++ ) {
			ba[953] = (byte)i;
			if( sha1_32(ba) == 581565127 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps -122.
		for(int i = -127; i < -121; i ++ ) {
			ba[954] = (byte)i;
			if( sha1_32(ba) == 1529244960 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -97.
		for(int i = -108; i < -96; i ++ ) {
			ba[955] = (byte)i;
			if( sha1_32(ba) == -136268863 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -19.
		for(int i = -29; i < -18; i ++ ) {
			ba[956] = (byte)i;
			if( sha1_32(ba) == 180115301 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 108.
		for(int i = 85; i < 109; i ++ ) {
			ba[957] = (byte)i;
			if( sha1_32(ba) == 156472107 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 113.
		for(int i = 91; i < 114; i ++ ) {
			ba[958] = (byte)i;
			if( sha1_32(ba) == 136963358 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 54.
		for(int i = 32; i < 55; i ++ ) {
			ba[959] = (byte)i;
			if( sha1_32(ba) == 1576990010 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -5.
		for(int i = -16; i < -4; i ++ ) {
			ba[960] = (byte)i;
			if( sha1_32(ba) == 1864674414 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 24.
		for(int i = 9; i < 25; i ++ ) {
			ba[961] = (byte)i;
			if( sha1_32(ba) == 1275624750 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -103.
		for(int i = -114; i < -102; i ++ ) {
			ba[962] = (byte)i;
			if( sha1_32(ba) == -1832402394 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 98.
		for(int i = 93; i < 99; i ++ ) {
			ba[963] = (byte)i;
			if( sha1_32(ba) == 1540230161 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 49.
		for(int i = 39; i < 50; i ++ ) {
			ba[964] = (byte)i;
			if( sha1_32(ba) == -440597051 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 41.
		for(int i = 23; i < 42; i ++ ) {
			ba[965] = (byte)i;
			if( sha1_32(ba) == -1300780267 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 61.
		for(int i = 46; i < 62; i ++ ) {
			ba[966] = (byte)i;
			if( sha1_32(ba) == 1923882615 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps 5.
		for(int i = -18; i < 6; i ++ ) {
			ba[967] = (byte)i;
			if( sha1_32(ba) == -1342659516 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 6.
		for(int i = -11; i < 7; i ++ ) {
			ba[968] = (byte)i;
			if( sha1_32(ba) == 1537204321 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 50.
		for(int i = 26; i < 51; i ++ ) {
			ba[969] = (byte)i;
			if( sha1_32(ba) == -1473173366 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 18.
		for(int i = -3; i < 19; i ++ ) {
			ba[970] = (byte)i;
			if( sha1_32(ba) == 1384061239 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -70.
		for(int i = -88; i < -69; i ++ ) {
			ba[971] = (byte)i;
			if( sha1_32(ba) == 1672983830 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 123.
		for(int i = 109; i < 124; i ++ ) {
			ba[972] = (byte)i;
			if( sha1_32(ba) == -1597528687 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -27.
		for(int i = -46; i < -26; i ++ ) {
			ba[973] = (byte)i;
			if( sha1_32(ba) == 177329774 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -84.
		for(int i = -97; i < -83; i ++ ) {
			ba[974] = (byte)i;
			if( sha1_32(ba) == -250336794 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -36.
		for(int i = -47; i < -35; i ++ ) {
			ba[975] = (byte)i;
			if( sha1_32(ba) == 893825157 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -95.
		for(int i = -104; i < -94; i ++ ) {
			ba[976] = (byte)i;
			if( sha1_32(ba) == 751031225 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -22.
		for(int i = -26; i < -21; i ++ ) {
			ba[977] = (byte)i;
			if( sha1_32(ba) == 867474404 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 41.
		for(int i = 34; i < 42; i ++ ) {
			ba[978] = (byte)i;
			if( sha1_32(ba) == -98067006 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 43.
		for(int i = 19; i < 44; i ++ ) {
			ba[979] = (byte)i;
			if( sha1_32(ba) == -1500138010 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 89.
		for(int i = 84; i < 90; i ++ ) {
			ba[980] = (byte)i;
			if( sha1_32(ba) == -1893720251 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 89.
		for(int i = 73; i < 90; i ++ ) {
			ba[981] = (byte)i;
			if( sha1_32(ba) == -1581249275 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -50.
		for(int i = -75; i < -49; i ++ ) {
			ba[982] = (byte)i;
			if( sha1_32(ba) == -304897563 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -23.
		for(int i = -35; i < -22; i ++ ) {
			ba[983] = (byte)i;
			if( sha1_32(ba) == 172094019 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps -14.
		for(int i = -41; i < -13; i ++ ) {
			ba[984] = (byte)i;
			if( sha1_32(ba) == -1473496947 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -18.
		for(int i = -41; i < -17; i ++ ) {
			ba[985] = (byte)i;
			if( sha1_32(ba) == -874303755 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 75.
		for(int i = 54; i < 76; i ++ ) {
			ba[986] = (byte)i;
			if( sha1_32(ba) == 1940528883 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -2.
		for(int i = -15; i < -1; i ++ ) {
			ba[987] = (byte)i;
			if( sha1_32(ba) == -902843589 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps 16.
		for(int i = -10; i < 17; i ++ ) {
			ba[988] = (byte)i;
			if( sha1_32(ba) == -231239334 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -2.
		for(int i = -17; i < -1; i ++ ) {
			ba[989] = (byte)i;
			if( sha1_32(ba) == 1468104457 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -47.
		for(int i = -63; i < -46; i ++ ) {
			ba[990] = (byte)i;
			if( sha1_32(ba) == 1024875742 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps 27.
		for(int i = 13; i < 28; i ++ ) {
			ba[991] = (byte)i;
			if( sha1_32(ba) == -493245709 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 121.
		for(int i = 108; i < 122; i ++ ) {
			ba[992] = (byte)i;
			if( sha1_32(ba) == -237706364 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -45.
		for(int i = -55; i < -44; i ++ ) {
			ba[993] = (byte)i;
			if( sha1_32(ba) == 869762322 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 62.
		for(int i = 42; i < 63; i ++ ) {
			ba[994] = (byte)i;
			if( sha1_32(ba) == 2114444181 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -76.
		for(int i = -92; i < -75; i ++ ) {
			ba[995] = (byte)i;
			if( sha1_32(ba) == 111949833 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 32.
		for(int i = 14; i < 33; i ++ ) {
			ba[996] = (byte)i;
			if( sha1_32(ba) == 1766928093 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 119.
		for(int i = 107; i < 120; i ++ ) {
			ba[997] = (byte)i;
			if( sha1_32(ba) == -1893862334 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -99.
		for(int i = -109; i < -98; i ++ ) {
			ba[998] = (byte)i;
			if( sha1_32(ba) == -1219763057 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -52.
		for(int i = -63; i < -51; i ++ ) {
			ba[999] = (byte)i;
			if( sha1_32(ba) == -787461268 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 21.
		for(int i = 5; i < 22; i ++ ) {
			ba[1000] = (byte)i;
			if( sha1_32(ba) == -1564862108 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -60.
		for(int i = -76; i < -59; i ++ ) {
			ba[1001] = (byte)i;
			if( sha1_32(ba) == -1973958607 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -78.
		for(int i = -97; i < -77; i ++ ) {
			ba[1002] = (byte)i;
			if( sha1_32(ba) == -810104643 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -30.
		for(int i = -45; i < -29; i ++ ) {
			ba[1003] = (byte)i;
			if( sha1_32(ba) == 1010962147 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 33.
		for(int i = 22; i < 34; i ++ ) {
			ba[1004] = (byte)i;
			if( sha1_32(ba) == 229310923 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -7.
		for(int i = -16; i < -6; i ++ ) {
			ba[1005] = (byte)i;
			if( sha1_32(ba) == 834628247 ) {
				break;
			}
		}
		
		// With a single candidate the loop body executes once, so the stored byte is fixed by the
		// range alone and the hash test only decides whether break runs.
		for(int i = 118; i < 119; i ++ ) {
			ba[1006] = (byte)i;
			if( sha1_32(ba) == 268487595 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 60.
		for(int i = 49; i < 61; i ++ ) {
			ba[1007] = (byte)i;
			if( sha1_32(ba) == 1861327604 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -26.
		for(int i = -39; i < -25; i ++ ) {
			ba[1008] = (byte)i;
			if( sha1_32(ba) == 2064144295 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -49.
		for(int i = -66; i < -48; i ++ ) {
			ba[1009] = (byte)i;
			if( sha1_32(ba) == 491179309 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps 111.
		for(int i = 86; i < 112; i ++ ) {
			ba[1010] = (byte)i;
			if( sha1_32(ba) == 667581301 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -27.
		for(int i = -49; i < -26; i ++ ) {
			ba[1011] = (byte)i;
			if( sha1_32(ba) == -236937559 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -102.
		for(int i = -120; i < -101; i ++ ) {
			ba[1012] = (byte)i;
			if( sha1_32(ba) == -2068500377 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 62.
		for(int i = 53; i < 63; i ++ ) {
			ba[1013] = (byte)i;
			if( sha1_32(ba) == -555348939 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 62.
		for(int i = 45; i < 63; i ++ ) {
			ba[1014] = (byte)i;
			if( sha1_32(ba) == -206721785 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -2.
		for(int i = -8; i < -1; i ++ ) {
			ba[1015] = (byte)i;
			if( sha1_32(ba) == 389953288 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 4.
		for(int i = -8; i < 5; i ++ ) {
			ba[1016] = (byte)i;
			if( sha1_32(ba) == -759621986 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 63.
		for(int i = 43; i < 64; i ++ ) {
			ba[1017] = (byte)i;
			if( sha1_32(ba) == -254671396 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -106.
		for(int i = -128; i < -105; i ++ ) {
			ba[1018] = (byte)i;
			if( sha1_32(ba) == 280140380 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -100.
		for(int i = -121; i < -99; i ++ ) {
			ba[1019] = (byte)i;
			if( sha1_32(ba) == -1523043497 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -50.
		for(int i = -65; i < -49; i ++ ) {
			ba[1020] = (byte)i;
			if( sha1_32(ba) == 1153007634 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 127.
		for(int i = 116; i < 128; i ++ ) {
			ba[1021] = (byte)i;
			if( sha1_32(ba) == -1560831350 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps -73.
		for(int i = -95; i < -72; i ++ ) {
			ba[1022] = (byte)i;
			if( sha1_32(ba) == -2091387813 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 100.
		for(int i = 87; i < 101; i ++ ) {
			ba[1023] = (byte)i;
			if( sha1_32(ba) == -1308193174 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -110.
		for(int i = -122; i < -109; i ++ ) {
			ba[1024] = (byte)i;
			if( sha1_32(ba) == 41498183 ) {
				break;
			}
		}
		
		// Tries 24; a miss keeps -105.
		for(int i = -128; i < -104; i ++ ) {
			ba[1025] = (byte)i;
			if( sha1_32(ba) == -93637732 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -83.
		for(int i = -100; i < -82; i ++ ) {
			ba[1026] = (byte)i;
			if( sha1_32(ba) == 602191357 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -105.
		for(int i = -118; i < -104; i ++ ) {
			ba[1027] = (byte)i;
			if( sha1_32(ba) == 1510123268 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 54.
		for(int i = 37; i < 55; i ++ ) {
			ba[1028] = (byte)i;
			if( sha1_32(ba) == -606058203 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps -89.
		for(int i = -109; i < -88; i ++ ) {
			ba[1029] = (byte)i;
			if( sha1_32(ba) == -1722038580 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 68.
		for(int i = 48; i < 69; i ++ ) {
			ba[1030] = (byte)i;
			if( sha1_32(ba) == -1728701073 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -118.
		for(int i = -128; i < -117; i ++ ) {
			ba[1031] = (byte)i;
			if( sha1_32(ba) == 819995386 ) {
				break;
			}
		}
		
		// Tries 6; a miss keeps 42.
		for(int i = 37; i < 43; i ++ ) {
			ba[1032] = (byte)i;
			if( sha1_32(ba) == -1922845843 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 125. The next block's target is identical.
		for(int i = 105; i < 126; i ++ ) {
			ba[1033] = (byte)i;
			if( sha1_32(ba) == 740072508 ) {
				break;
			}
		}
		
		// Since the target repeats, the winning value must leave the hash exactly as the ba[1033]
		// block did. Tries 24; a miss keeps 11.
		for(int i = -12; i < 12; i ++ ) {
			ba[1034] = (byte)i;
			if( sha1_32(ba) == 740072508 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps -69.
		for(int i = -86; i < -68; i ++ ) {
			ba[1035] = (byte)i;
			if( sha1_32(ba) == -11948291 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 121.
		for(int i = 113; i < 122; i ++ ) {
			ba[1036] = (byte)i;
			if( sha1_32(ba) == -981112920 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 21. Its target is shared with the next block.
		for(int i = -1; i < 22; i ++ ) {
			ba[1037] = (byte)i;
			if( sha1_32(ba) == -1045644693 ) {
				break;
			}
		}
		
		// A repeated target again: the match restores the hash reached after ba[1037] was fixed.
		// Tries 20; a miss keeps 6.
		for(int i = -13; i < 7; i ++ ) {
			ba[1038] = (byte)i;
			if( sha1_32(ba) == -1045644693 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 32.
		for(int i = 21; i < 33; i ++ ) {
			ba[1039] = (byte)i;
			if( sha1_32(ba) == 775162217 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -106.
		for(int i = -112; i < -105; i ++ ) {
			ba[1040] = (byte)i;
			if( sha1_32(ba) == -1633287749 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps 5.
		for(int i = 2; i < 6; i ++ ) {
			ba[1041] = (byte)i;
			if( sha1_32(ba) == -496865474 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 63.
		for(int i = 39; i < 64; i ++ ) {
			ba[1042] = (byte)i;
			if( sha1_32(ba) == -1614733663 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -6.
		for(int i = -20; i < -5; i ++ ) {
			ba[1043] = (byte)i;
			if( sha1_32(ba) == 2094402309 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 82.
		for(int i = 75; i < 83; i ++ ) {
			ba[1044] = (byte)i;
			if( sha1_32(ba) == 2072509299 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 95.
		for(int i = 83; i < 96; i ++ ) {
			ba[1045] = (byte)i;
			if( sha1_32(ba) == -1223210078 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 100.
		for(int i = 90; i < 101; i ++ ) {
			ba[1046] = (byte)i;
			if( sha1_32(ba) == -647190887 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 22.
		for(int i = 10; i < 23; i ++ ) {
			ba[1047] = (byte)i;
			if( sha1_32(ba) == -500581823 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 39.
		for(int i = 28; i < 40; i ++ ) {
			ba[1048] = (byte)i;
			if( sha1_32(ba) == 1159272579 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 72.
		for(int i = 51; i < 73; i ++ ) {
			ba[1049] = (byte)i;
			if( sha1_32(ba) == 2004839536 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -20.
		for(int i = -36; i < -19; i ++ ) {
			ba[1050] = (byte)i;
			if( sha1_32(ba) == 2118580018 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -93.
		for(int i = -105; i < -92; i ++ ) {
			ba[1051] = (byte)i;
			if( sha1_32(ba) == -743980120 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -111.
		for(int i = -127; i < -110; i ++ ) {
			ba[1052] = (byte)i;
			if( sha1_32(ba) == 796669895 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps -39.
		for(int i = -49; i < -38; i ++ ) {
			ba[1053] = (byte)i;
			if( sha1_32(ba) == -1625780724 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 71.
		for(int i = 63; i < 72; i ++ ) {
			ba[1054] = (byte)i;
			if( sha1_32(ba) == -251942550 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -111.
		for(int i = -120; i < -110; i ++ ) {
			ba[1055] = (byte)i;
			if( sha1_32(ba) == 262394288 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -56.
		for(int i = -75; i < -55; i ++ ) {
			ba[1056] = (byte)i;
			if( sha1_32(ba) == 1691847157 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 47.
		for(int i = 31; i < 48; i ++ ) {
			ba[1057] = (byte)i;
			if( sha1_32(ba) == -264271935 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 58.
		for(int i = 38; i < 59; i ++ ) {
			ba[1058] = (byte)i;
			if( sha1_32(ba) == 879043254 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 15.
		for(int i = 5; i < 16; i ++ ) {
			ba[1059] = (byte)i;
			if( sha1_32(ba) == -1917965388 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps 93.
		for(int i = 89; i < 94; i ++ ) {
			ba[1060] = (byte)i;
			if( sha1_32(ba) == 1288650111 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -50.
		for(int i = -63; i < -49; i ++ ) {
			ba[1061] = (byte)i;
			if( sha1_32(ba) == 1765771618 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps -27.
		for(int i = -36; i < -26; i ++ ) {
			ba[1062] = (byte)i;
			if( sha1_32(ba) == -8391571 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -56.
		for(int i = -67; i < -55; i ++ ) {
			ba[1063] = (byte)i;
			if( sha1_32(ba) == 1484612225 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 127.
		for(int i = 112; i < 128; i ++ ) {
			ba[1064] = (byte)i;
			if( sha1_32(ba) == 617109687 ) {
				break;
			}
		}
		
		// Tries 21; a miss keeps 102.
		for(int i = 82; i < 103; i ++ ) {
			ba[1065] = (byte)i;
			if( sha1_32(ba) == 1305395562 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps 38.
		for(int i = 25; i < 39; i ++ ) {
			ba[1066] = (byte)i;
			if( sha1_32(ba) == 2077362714 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 38.
		for(int i = 23; i < 39; i ++ ) {
			ba[1067] = (byte)i;
			if( sha1_32(ba) == -1459031299 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps 88.
		for(int i = 72; i < 89; i ++ ) {
			ba[1068] = (byte)i;
			if( sha1_32(ba) == -1574958441 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -56.
		for(int i = -68; i < -55; i ++ ) {
			ba[1069] = (byte)i;
			if( sha1_32(ba) == 1882921500 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps -121.
		for(int i = -128; i < -120; i ++ ) {
			ba[1070] = (byte)i;
			if( sha1_32(ba) == -2087452626 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -108.
		for(int i = -127; i < -107; i ++ ) {
			ba[1071] = (byte)i;
			if( sha1_32(ba) == 976138530 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps -122.
		for(int i = -128; i < -121; i ++ ) {
			ba[1072] = (byte)i;
			if( sha1_32(ba) == 1235618626 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -126.
		for(int i = -128; i < -125; i ++ ) {
			ba[1073] = (byte)i;
			if( sha1_32(ba) == -575075673 ) {
				break;
			}
		}
		
		// Tries 7; a miss keeps 108.
		for(int i = 102; i < 109; i ++ ) {
			ba[1074] = (byte)i;
			if( sha1_32(ba) == 110998854 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 33.
		for(int i = 9; i < 34; i ++ ) {
			ba[1075] = (byte)i;
			if( sha1_32(ba) == 1682846165 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps 118.
		for(int i = 99; i < 119; i ++ ) {
			ba[1076] = (byte)i;
			if( sha1_32(ba) == -1226744808 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 112.
		for(int i = 101; i < 113; i ++ ) {
			ba[1077] = (byte)i;
			if( sha1_32(ba) == -678220377 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -53.
		for(int i = -67; i < -52; i ++ ) {
			ba[1078] = (byte)i;
			if( sha1_32(ba) == -817136780 ) {
				break;
			}
		}
		
		// Tries 5; a miss keeps -29.
		for(int i = -33; i < -28; i ++ ) {
			ba[1079] = (byte)i;
			if( sha1_32(ba) == -786400029 ) {
				break;
			}
		}
		
		// Tries 4; a miss keeps -58.
		for(int i = -61; i < -57; i ++ ) {
			ba[1080] = (byte)i;
			if( sha1_32(ba) == -882298080 ) {
				break;
			}
		}
		
		// Tries 23; a miss keeps 114.
		for(int i = 92; i < 115; i ++ ) {
			ba[1081] = (byte)i;
			if( sha1_32(ba) == -1449271992 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps -38.
		for(int i = -56; i < -37; i ++ ) {
			ba[1082] = (byte)i;
			if( sha1_32(ba) == 1335551909 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -55.
		for(int i = -71; i < -54; i ++ ) {
			ba[1083] = (byte)i;
			if( sha1_32(ba) == -1159011085 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -117.
		for(int i = -128; i < -116; i ++ ) {
			ba[1084] = (byte)i;
			if( sha1_32(ba) == 380321425 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 57.
		for(int i = 49; i < 58; i ++ ) {
			ba[1085] = (byte)i;
			if( sha1_32(ba) == 1276805116 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 23.
		for(int i = 8; i < 24; i ++ ) {
			ba[1086] = (byte)i;
			if( sha1_32(ba) == -1351636144 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 52.
		for(int i = 41; i < 53; i ++ ) {
			ba[1087] = (byte)i;
			if( sha1_32(ba) == -253734773 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -74.
		for(int i = -95; i < -73; i ++ ) {
			ba[1088] = (byte)i;
			if( sha1_32(ba) == 493756680 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps -116.
		for(int i = -128; i < -115; i ++ ) {
			ba[1089] = (byte)i;
			if( sha1_32(ba) == -2015835933 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -11.
		for(int i = -25; i < -10; i ++ ) {
			ba[1090] = (byte)i;
			if( sha1_32(ba) == 1053397838 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 124.
		for(int i = 103; i < 125; i ++ ) {
			ba[1091] = (byte)i;
			if( sha1_32(ba) == -1685448356 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -109.
		for(int i = -128; i < -108; i ++ ) {
			ba[1092] = (byte)i;
			if( sha1_32(ba) == -1307719397 ) {
				break;
			}
		}
		
		// Tries 19; a miss keeps 5.
		for(int i = -13; i < 6; i ++ ) {
			ba[1093] = (byte)i;
			if( sha1_32(ba) == 290416555 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -113.
		for(int i = -126; i < -112; i ++ ) {
			ba[1094] = (byte)i;
			if( sha1_32(ba) == -1510186985 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -44.
		for(int i = -69; i < -43; i ++ ) {
			ba[1095] = (byte)i;
			if( sha1_32(ba) == 1669394042 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps 31.
		for(int i = 10; i < 32; i ++ ) {
			ba[1096] = (byte)i;
			if( sha1_32(ba) == -1040456361 ) {
				break;
			}
		}
		
		// Tries 8; a miss keeps 127.
		for(int i = 120; i < 128; i ++ ) {
			ba[1097] = (byte)i;
			if( sha1_32(ba) == -1580306273 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps -9.
		for(int i = -24; i < -8; i ++ ) {
			ba[1098] = (byte)i;
			if( sha1_32(ba) == 101176019 ) {
				break;
			}
		}
		
		// The range holds one value, so the loop writes it once and the byte ends with it no
		// matter how the comparison turns out.
		for(int i = -9; i < -8; i ++ ) {
			ba[1099] = (byte)i;
			if( sha1_32(ba) == 621020846 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps -113.
		for(int i = -124; i < -112; i ++ ) {
			ba[1100] = (byte)i;
			if( sha1_32(ba) == 1150369414 ) {
				break;
			}
		}
		
		// Tries 27; a miss keeps -24.
		for(int i = -50; i < -23; i ++ ) {
			ba[1101] = (byte)i;
			if( sha1_32(ba) == -240562706 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 6.
		for(int i = -9; i < 7; i ++ ) {
			ba[1102] = (byte)i;
			if( sha1_32(ba) == 2141376763 ) {
				break;
			}
		}
		
		// Tries 18; a miss keeps 78.
		for(int i = 61; i < 79; i ++ ) {
			ba[1103] = (byte)i;
			if( sha1_32(ba) == -278294815 ) {
				break;
			}
		}
		
		// Tries 14; a miss keeps -4.
		for(int i = -17; i < -3; i ++ ) {
			ba[1104] = (byte)i;
			if( sha1_32(ba) == -130706770 ) {
				break;
			}
		}
		
		// Tries 10; a miss keeps 18.
		for(int i = 9; i < 19; i ++ ) {
			ba[1105] = (byte)i;
			if( sha1_32(ba) == 570087387 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps -77.
		for(int i = -101; i < -76; i ++ ) {
			ba[1106] = (byte)i;
			if( sha1_32(ba) == 1592201939 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 35.
		for(int i = 20; i < 36; i ++ ) {
			ba[1107] = (byte)i;
			if( sha1_32(ba) == 1351740630 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 117.
		for(int i = 109; i < 118; i ++ ) {
			ba[1108] = (byte)i;
			if( sha1_32(ba) == -567759120 ) {
				break;
			}
		}
		
		// Tries 12; a miss keeps 84.
		for(int i = 73; i < 85; i ++ ) {
			ba[1109] = (byte)i;
			if( sha1_32(ba) == -812721879 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps 82.
		for(int i = 74; i < 83; i ++ ) {
			ba[1110] = (byte)i;
			if( sha1_32(ba) == 499116376 ) {
				break;
			}
		}
		
		// Tries 28; a miss keeps 90.
		for(int i = 63; i < 91; i ++ ) {
			ba[1111] = (byte)i;
			if( sha1_32(ba) == 745805894 ) {
				break;
			}
		}
		
		// Tries 17; a miss keeps -10.
		for(int i = -26; i < -9; i ++ ) {
			ba[1112] = (byte)i;
			if( sha1_32(ba) == 1916418467 ) {
				break;
			}
		}
		
		// Tries 9; a miss keeps -4.
		for(int i = -12; i < -3; i ++ ) {
			ba[1113] = (byte)i;
			if( sha1_32(ba) == 155226969 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps 109.
		for(int i = 107; i < 110; i ++ ) {
			ba[1114] = (byte)i;
			if( sha1_32(ba) == 2003343405 ) {
				break;
			}
		}
		
		// Tries 25; a miss keeps 63.
		for(int i = 39; i < 64; i ++ ) {
			ba[1115] = (byte)i;
			if( sha1_32(ba) == -1232589172 ) {
				break;
			}
		}
		
		// Tries 15; a miss keeps -112.
		for(int i = -126; i < -111; i ++ ) {
			ba[1116] = (byte)i;
			if( sha1_32(ba) == 959871187 ) {
				break;
			}
		}
		
		// Tries 3; a miss keeps -126.
		for(int i = -128; i < -125; i ++ ) {
			ba[1117] = (byte)i;
			if( sha1_32(ba) == 712943533 ) {
				break;
			}
		}
		
		// Tries 26; a miss keeps -17.
		for(int i = -42; i < -16; i ++ ) {
			ba[1118] = (byte)i;
			if( sha1_32(ba) == -1650284473 ) {
				break;
			}
		}
		
		// Tries 22; a miss keeps -107.
		for(int i = -128; i < -106; i ++ ) {
			ba[1119] = (byte)i;
			if( sha1_32(ba) == -1191682396 ) {
				break;
			}
		}
		
		// Tries 16; a miss keeps 110.
		for(int i = 95; i < 111; i ++ ) {
			ba[1120] = (byte)i;
			if( sha1_32(ba) == -1381275180 ) {
				break;
			}
		}
		
		// Tries 11; a miss keeps 45.
		for(int i = 35; i < 46; i ++ ) {
			ba[1121] = (byte)i;
			if( sha1_32(ba) == 1593945012 ) {
				break;
			}
		}
		
		// Tries 20; a miss keeps -109.
		for(int i = -128; i < -108; i ++ ) {
			ba[1122] = (byte)i;
			if( sha1_32(ba) == 458240410 ) {
				break;
			}
		}
		
		// Tries 13; a miss keeps 127.
		for(int i = 115; i < 128; i ++ ) {
			ba[1123] = (byte)i;
			if( sha1_32(ba) == -21761434 ) {
				break;
			}
		}
		
		// Searches the last index, 1124, so this hash covers the whole buffer with no zero bytes
		// left to search after it. Tries 19; a miss keeps -101.
		for(int i = -119; i < -100; i ++ ) {
			ba[1124] = (byte)i;
			if( sha1_32(ba) == 1916390873 ) {
				break;
			}
		}
		
		// Returns the filled buffer. Nothing here checks whether each step matched, so a miss
		// anywhere still returns 1125 bytes, with that index holding its range's last candidate
		// and every later search hashing a different buffer.
		return ba;
	 }
	
	
}
