/*
 * Round-four mix: c XOR (b OR NOT d), computed bit by bit.
 */
package app.recorder;

class Md5Round4 extends Md5.RoundFunction {
	final Md5 owner;
	Md5Round4(Md5 owner) {
		owner.super();
		this.owner = owner;
	}
	@Override
	int apply(int b, int c, int d) {
		return ( c ^ ( b | ~d ) );
	}
}
