/*
 * Computes MD5 digests incrementally. updateRange collects input into a 64-byte buffer and calls
 * transform on each full block; finish pads the tail, appends the bit length and writes the
 * 16-byte digest. The state, bitCount and buffer fields are shared by every call on one instance,
 * so all updates must come before finish. finish zeroes the state through clear, so a further
 * digest needs a new instance, which is what hexDigest constructs. The four RoundFunction fields
 * supply the per-round bit functions that step applies.
 */
package app.recorder;

public class Md5 {
   int[] state = new int[ 4 ]; // state (ABCD)
   long bitCount; // bits processed
   byte[] buffer; // 64-byte buffer for block updates
   int[] block;


   public Md5() {
       buffer = new byte[ 64 ]; // input buffer
       block = new int[ 16 ]; // 512-bit workspace

       // These are fixed starting chaining words; transform adds each block's result onto them.
       state[0] = 1732584193;
       state[1] = (int) -271733879L;
       state[2] = (int) -1732584194L;
       state[3] = 271733878;

       bitCount = 0;
   }

   /**
    * The string is encoded with the platform default charset through getBytes, so the digest of
    * non-ASCII text depends on that charset. The work is done on a fresh instance, which leaves
    * this object's fields untouched, and the 16 digest bytes become 32 lowercase hex characters.
    */
   public String hexDigest(String x) {
	   byte[] digest = x.getBytes();
	   Md5 md5Algorithm = new Md5();

	   final byte[] msgDigest = new byte[ 16 ];
	   md5Algorithm.update( digest, digest.length );
	   md5Algorithm.finish( msgDigest );
	   return toHex(msgDigest);
   }
   
   /**
    * Emits two lowercase hex digits per byte, high nybble first. The mask after >>> removes sign
    * extension: byte -91 (0xA5) gives c = 10, written as 'a', and then 5, written as '5'.
    */
   private static String toHex(byte[] buf) {
       StringBuffer strBuf = new StringBuffer();
       for ( int i = 0; i < buf.length; i++ ) {
           int c = buf[i] >>> 4 & 0x0f; // high nybble
           
           int bitcount=0;
           
           while(true) {
           if ( 0 <= c && c <= 9 ) {
               strBuf.append( (char) ('0' + c ));
           }
           else {
               strBuf.append( (char) ('a' + ( c - 10 ) ));
           }
           c = buf[i] & 0x0f; // low nybble
           
           // bitcount is 0 at the first check and 1 at the second, so the loop ends after both
           // nybbles are appended.
           if(bitcount++>=1) {
        	   break;
           }
           }
       }
       return strBuf.toString();
   }

   

   public void update( byte[] input ) {
       updateRange( input, 0, input.length );
   }


   /**
    * Only the first inputLength bytes of input are hashed.
    */
   public void update( byte[] input, int inputLength ) {
       updateRange( input, 0, inputLength );
   }


   public void updateRange( byte[] input, int offset, int length ) {
       int bufferSpace; // free space in buffer
       // This is the number of bytes already waiting in buffer, bitCount/8 mod 64, read before
       // this call adds its own bits. Example: after 70 bytes, bitCount is 560, 560 >>> 3 = 70,
       // and 70 & 0x3f = 6.
       int bufferOffset = ( int ) bitCount >>> 3 & 0x3f;
       bitCount += length << 3;

       // A partly filled buffer is topped up first. If the input cannot complete it, the input is
       // appended and the method returns; otherwise the buffer is filled, transformed, and reading
       // continues past the used bytes. Example: 60 buffered bytes plus 10 new ones give
       // bufferSpace 4, one transform, and 6 bytes left over.
       if ( bufferOffset != 0 ) {
           bufferSpace = 64 - bufferOffset;
           if ( length < bufferSpace ) {
               System.arraycopy( input, offset, buffer, bufferOffset, length );
               return;
           }
           else {
               System.arraycopy( input, offset, buffer, bufferOffset, bufferSpace );
               transform();
               offset += bufferSpace;
               length -= bufferSpace;
           }
       }

       while ( length >= 64 ) {
           System.arraycopy( input, offset, buffer, 0, 64 );
           transform();
           offset += 64;
           length -= 64;
       }
       // The remainder of 0 to 63 bytes is parked at the start of buffer for the next update or
       // for finish.
       System.arraycopy( input, offset, buffer, 0, length );
   }


   public void finish( byte[] output ) {
       int zeroPadLen;
       // The padding is a 0x80 byte after the data, zeros up to byte 56, then the bit count as 64
       // bits little-endian in bytes 56 to 63. Example: with 10 bytes buffered, 0x80 goes at index
       // 10 and bytes 11 to 55 are zeroed.
       int bufferIndex = ( int ) ( bitCount >>> 3 ) & 0x3f;
       buffer[ bufferIndex++ ] = ( byte ) 0x80;
       zeroPadLen = 64 - bufferIndex;
       // With 56 to 63 data bytes in the block, fewer than 8 bytes remain after the 0x80, so the
       // length cannot fit. The rest is zeroed and transformed, and a new block of 56 zeros
       // follows. Example: 60 bytes give bufferIndex 61 and zeroPadLen 3.
       if ( zeroPadLen < 8 ) {
           zeroRange( buffer, bufferIndex, zeroPadLen );
           transform();
           zeroRange( buffer, 0, 56 );
       }
       else {
           zeroRange( buffer, bufferIndex, zeroPadLen - 8 );
       }
       // The 64-bit count is split into its low and high 32-bit halves, written low half first.
       int x = ( int ) bitCount;
       int y = ( int ) ( bitCount >>> 32 );
       writeIntLE( buffer, 56, x );
       writeIntLE( buffer, 60, y );
       transform();
       // The digest is the four state words in order, each written little-endian.
       writeIntLE( output, 0, state[ 0 ] );
       writeIntLE( output, 4, state[ 1 ] );
       writeIntLE( output, 8, state[ 2 ] );
       writeIntLE( output, 12, state[ 3 ] );
       // Buffer, state, count and block are all zeroed, so after return this object no longer
       // holds the digest.
       clear();
   }


   private void zeroFillBuffer( byte[] buffer ) {
       zeroRange( buffer, 0, buffer.length );
   }


   private void zeroRange( byte[] buffer, int offset, int length ) {
       fillBytes( buffer, ( byte ) 0, offset, length );
   }


   private void fillBytes( byte[] block, byte b, int offset, int count ) {
       for ( int i = offset; i < offset + count; i++ ) {
           block[ i ] = b;
       }
   }


   private void zeroFillBlock( int[] block ) {
       fillInts( block, 0, block.length );
   }


   private void fillInts( int[] block, int offset, int count ) {
       fillIntRange( block, 0, offset, count );
   }


   /**
    * i is the value written; j walks the indexes offset through offset+count-1.
    */
   private void fillIntRange( int[] block, int i, int offset, int count ) {
       for ( int j = offset; j < offset + count; j++ ) {
           block[ j ] = i;
       }
   }


   /**
    * Inner, non-static class, so each subclass instance needs an enclosing Md5, which the
    * Md5RoundN constructors supply through owner.super(). apply maps three 32-bit words to one.
    */
   abstract class RoundFunction {
       abstract int apply( int a, int b, int c );
   }


   /**
    * Field initializers run before the constructor body, and each one passes this as the enclosing
    * instance.
    */
   private RoundFunction round1 = new Md5Round1(this);

   private RoundFunction round2 = new Md5Round2(this);

   private RoundFunction round3 = new Md5Round3(this);

   private RoundFunction round4 = new Md5Round4(this);


   /**
    * One step computes x1 + f(x2, x3, x4) + d, rotates it left by s and adds x2. d already holds
    * the message word plus the step constant, because transform adds them. s ranges from 4 to 23
    * here, so both shift counts stay within 1 to 31. Only the returned value matters, since
    * assigning the int parameter x1 has no effect on the caller.
    */
   private int step( RoundFunction round, int x1, int x2, int x3, int x4, int d, int s ) {
       int sinput = x1 + round.apply( x2, x3, x4 ) + d;
       // 32-bit rotate
       sinput = sinput << s | sinput >>> 32 - s;
       sinput += x2;
       x1 = sinput;
       return x1;
   }


   /**
    * Decodes the 64-byte buffer into sixteen little-endian words and runs 64 steps, 16 per round
    * function, each updating one of aa, dd, cc and bb in that rotating order. Rounds 2 to 4 read
    * the message words in different orders, and the results are added into state. buffer must hold
    * a complete block when this is called.
    */
   private void transform() {
       int[] x = new int[ 16 ];
       for ( int i = 0; i < 16; i++ ) {
           x[ i ] = readIntLE( buffer, i * 4 );
       }

       int a = state[ 0 ];
       int b = state[ 1 ];
       int c = state[ 2 ];
       int d = state[ 3 ];

   	int aa = step( round1, a, b, c, d, x[  0 ] + 0xd76aa478,  7 );
	int dd = step( round1, d, aa, b, c, x[  1 ] + 0xe8c7b756, 12 );
	int cc = step( round1, c, dd, aa, b, x[  2 ] + 0x242070db, 17 );
	int bb = step( round1, b, cc, dd, aa, x[  3 ] + 0xc1bdceee, 22 );

	aa = step( round1, aa, bb, cc, dd, x[  4 ] + 0xf57c0faf,  7 );
	dd = step( round1, dd, aa, bb, cc, x[  5 ] + 0x4787c62a, 12 );
	cc = step( round1, cc, dd, aa, bb, x[  6 ] + 0xa8304613, 17 );
	bb = step( round1, bb, cc, dd, aa, x[  7 ] + 0xfd469501, 22 );

	aa = step( round1, aa, bb, cc, dd, x[  8 ] + 0x698098d8,  7 );
	dd = step( round1, dd, aa, bb, cc, x[  9 ] + 0x8b44f7af, 12 );
	cc = step( round1, cc, dd, aa, bb, x[ 10 ] + 0xffff5bb1, 17 );
	bb = step( round1, bb, cc, dd, aa, x[ 11 ] + 0x895cd7be, 22 );

	aa = step( round1, aa, bb, cc, dd, x[ 12 ] + 0x6b901122,  7 );
	dd = step( round1, dd, aa, bb, cc, x[ 13 ] + 0xfd987193, 12 );
	cc = step( round1, cc, dd, aa, bb, x[ 14 ] + 0xa679438e, 17 );
	bb = step( round1, bb, cc, dd, aa, x[ 15 ] + 0x49b40821, 22 );

	aa = step( round2, aa, bb, cc, dd, x[  1 ] + 0xf61e2562,  5 );
	dd = step( round2, dd, aa, bb, cc, x[  6 ] + 0xc040b340,  9 );
	cc = step( round2, cc, dd, aa, bb, x[ 11 ] + 0x265e5a51, 14 );
	bb = step( round2, bb, cc, dd, aa, x[  0 ] + 0xe9b6c7aa, 20 );

	aa = step( round2, aa, bb, cc, dd, x[  5 ] + 0xd62f105d,  5 );
	dd = step( round2, dd, aa, bb, cc, x[ 10 ] + 0x02441453,  9 );
	cc = step( round2, cc, dd, aa, bb, x[ 15 ] + 0xd8a1e681, 14 );
	bb = step( round2, bb, cc, dd, aa, x[  4 ] + 0xe7d3fbc8, 20 );

	aa = step( round2, aa, bb, cc, dd, x[  9 ] + 0x21e1cde6,  5 );
	dd = step( round2, dd, aa, bb, cc, x[ 14 ] + 0xc33707d6,  9 );
	cc = step( round2, cc, dd, aa, bb, x[  3 ] + 0xf4d50d87, 14 );
	bb = step( round2, bb, cc, dd, aa, x[  8 ] + 0x455a14ed, 20 );

	aa = step( round2, aa, bb, cc, dd, x[ 13 ] + 0xa9e3e905,  5 );
	dd = step( round2, dd, aa, bb, cc, x[  2 ] + 0xfcefa3f8,  9 );
	cc = step( round2, cc, dd, aa, bb, x[  7 ] + 0x676f02d9, 14 );
	bb = step( round2, bb, cc, dd, aa, x[ 12 ] + 0x8d2a4c8a, 20 );

	aa = step( round3, aa, bb, cc, dd, x[  5 ] + 0xfffa3942,  4 );
	dd = step( round3, dd, aa, bb, cc, x[  8 ] + 0x8771f681, 11 );
	cc = step( round3, cc, dd, aa, bb, x[ 11 ] + 0x6d9d6122, 16 );
	bb = step( round3, bb, cc, dd, aa, x[ 14 ] + 0xfde5380c, 23 );

	aa = step( round3, aa, bb, cc, dd, x[  1 ] + 0xa4beea44,  4 );
	dd = step( round3, dd, aa, bb, cc, x[  4 ] + 0x4bdecfa9, 11 );
	cc = step( round3, cc, dd, aa, bb, x[  7 ] + 0xf6bb4b60, 16 );
	bb = step( round3, bb, cc, dd, aa, x[ 10 ] + 0xbebfbc70, 23 );

	aa = step( round3, aa, bb, cc, dd, x[ 13 ] + 0x289b7ec6,  4 );
	dd = step( round3, dd, aa, bb, cc, x[  0 ] + 0xeaa127fa, 11 );
	cc = step( round3, cc, dd, aa, bb, x[  3 ] + 0xd4ef3085, 16 );
	bb = step( round3, bb, cc, dd, aa, x[  6 ] + 0x04881d05, 23 );

	aa = step( round3, aa, bb, cc, dd, x[  9 ] + 0xd9d4d039,  4 );
	dd = step( round3, dd, aa, bb, cc, x[ 12 ] + 0xe6db99e5, 11 );
	cc = step( round3, cc, dd, aa, bb, x[ 15 ] + 0x1fa27cf8, 16 );
	bb = step( round3, bb, cc, dd, aa, x[  2 ] + 0xc4ac5665, 23 );
       
   	aa = step( round4, aa, bb, cc, dd, x[  0 ] + 0xf4292244,  6 );
	dd = step( round4, dd, aa, bb, cc, x[  7 ] + 0x432aff97, 10 );
	cc = step( round4, cc, dd, aa, bb, x[  14 ] + 0xab9423a7, 15 );
	bb = step( round4, bb, cc, dd, aa, x[  5 ] + 0xfc93a039, 21 );

	aa = step( round4, aa, bb, cc, dd, x[ 12 ] + 0x655b59c3,  6 );
	dd = step( round4, dd, aa, bb, cc, x[  3 ] + 0x8f0ccc92, 10 );
	cc = step( round4, cc, dd, aa, bb, x[ 10 ] + 0xffeff47d, 15 );
	bb = step( round4, bb, cc, dd, aa, x[  1 ] + 0x85845dd1, 21 );

	aa = step( round4, aa, bb, cc, dd, x[  8 ] + 0x6fa87e4f,  6 );
	dd = step( round4, dd, aa, bb, cc, x[ 15 ] + 0xfe2ce6e0, 10 );
	cc = step( round4, cc, dd, aa, bb, x[  6 ] + 0xa3014314, 15 );
	bb = step( round4, bb, cc, dd, aa, x[ 13 ] + 0x4e0811a1, 21 );

	aa = step( round4, aa, bb, cc, dd, x[  4 ] + 0xf7537e82,  6 );
	dd = step( round4, dd, aa, bb, cc, x[ 11 ] + 0xbd3af235, 10 );
	cc = step( round4, cc, dd, aa, bb, x[  2 ] + 0x2ad7d2bb, 15 );
	bb = step( round4, bb, cc, dd, aa, x[  9 ] + 0xeb86d391, 21 );

	// Adding rather than replacing chains each block onto the previous state, with 32-bit
	// wraparound.
	state[0] += aa;
	state[1] += bb;
	state[2] += cc;
	state[3] += dd;
}
   /**
    * Masking with 0xff stops negative bytes from sign-extending. Example: bytes 01 02 03 04 read
    * as 0x04030201.
    */
   private int readIntLE( byte[] buffer, int offset ) {
       int i = ( buffer[ offset + 0 ] & 0xff );
       i |= ( buffer[ offset + 1 ] & 0xff ) << 8;
       i |= ( buffer[ offset + 2 ] & 0xff ) << 16;
       i |= ( buffer[ offset + 3 ] & 0xff ) << 24;
       return i;
   }

   /**
    * Writes the low byte first, mirroring readIntLE.
    */
   private void writeIntLE( byte[] buffer, int offset, int i ) {

	      buffer[ offset + 0 ] = ( byte ) ( i & 0xff );     
	       buffer[ offset + 1 ] = ( byte ) ( i >> 8 & 0xff );
	       buffer[ offset + 2 ] = ( byte ) ( i >> 16 & 0xff );
	       buffer[ offset + 3 ] = ( byte ) ( i >> 24 & 0xff );
        }

   private void  clear() {
       zeroFillBuffer( buffer );
       zeroFillBlock( state );
       bitCount = 0;
       zeroFillBlock( block );
   }

   /**
    * Works like toHex but through Integer.toHexString, which sign-extends negative bytes (-1 gives
    * ffffffff), so only the last two characters are kept. Single digits get a leading 0, so 5
    * gives 05, and a newline goes before every 32nd byte after the first.
    */
   private static String toHexLines(byte[] buf) {
       StringBuffer strBuf = new StringBuffer();
       for ( int i = 0; i < buf.length; i++ ) {
           if ( i % 32 == 0 && i != 0 ) {
               strBuf.append( "\n" );
           }
           String byte2hex = Integer.toHexString( buf[ i ] );
           if ( byte2hex.length() < 2 ) {
               byte2hex = "0" + byte2hex;
           }
           if ( byte2hex.length() > 2 ) {
               byte2hex = byte2hex.substring( byte2hex.length() - 2 );
           }
           strBuf.append( byte2hex );
       }
       return strBuf.toString();
   }


}
