/*
 * Round-three mix: the bitwise parity (XOR) of b, c and d.
 */
package app.recorder;

class Md5Round3 extends Md5.RoundFunction {
	final Md5 owner;
	Md5Round3(Md5 owner) {
		owner.super();
		this.owner = owner;
	}
	@Override
	int apply(int b, int c, int d) {
		return ( b ^ c ^ d );
	}
}
