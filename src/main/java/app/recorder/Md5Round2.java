/*
 * Round-two mix: each bit is taken from b where d is 1, otherwise from c.
 */
package app.recorder;

class Md5Round2 extends Md5.RoundFunction {
	final Md5 owner;
	Md5Round2(Md5 owner) {
		owner.super();
		this.owner = owner;
	}
	@Override
	int apply(int b, int c, int d) {
		return ( b & d | c & ~d );
	}
}
