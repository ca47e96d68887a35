// Stand-in for the host's game framework, not the real one: a piece of value 1 to 6, 6 being the king.
package fi.galtarel.aiarch.game.hierarchy;

public final class Piece {
	private final Side side;
	private final int value;

	public Piece(Side side, int value) {
		this.side = side;
		this.value = value;
	}

	public Side getSide() { return side; }
	public int getValue() { return value; }
}
