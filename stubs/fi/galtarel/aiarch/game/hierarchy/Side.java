// Stand-in for the host's game framework, not the real one: the two sides.
package fi.galtarel.aiarch.game.hierarchy;

public enum Side {
	WHITE, BLACK;

	public Side opposite() {
		return this == WHITE ? BLACK : WHITE;
	}
}
