/*
 * Round-one mix: each bit is taken from c where b is 1, otherwise from d.
 */
package app.recorder;

class Md5Round1 extends Md5.RoundFunction {
	final Md5 owner;
	Md5Round1(Md5 owner) {
		owner.super();
		this.owner = owner;
	}
	@Override
	int apply(int b, int c, int d) {
		return ( b & c | ~b & d );
	}
}
