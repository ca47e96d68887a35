// Stand-in for the host's game framework, not the real one: a move, an attack, or the destroying that finishes it.
package fi.galtarel.aiarch.game.hierarchy;

import java.util.Objects;

public final class Move {
	public enum Type { MOVE, ATTACK, DESTROY }

	private final Type type;
	private final Coord from, to;
	private final Piece target;

	public Move(Type type, Coord from, Coord to, Piece target) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.target = target;
	}

	public Type getType() { return type; }
	public Coord getFrom() { return from; }
	public Coord getTo() { return to; }
	public Piece getTarget() { return target; }

	public boolean equals(Object o) {
		if( !(o instanceof Move) ) {
			return false;
		}
		Move m = (Move) o;
		return m.type == type && m.from.equals(from) && m.to.equals(to);
	}

	public int hashCode() {
		return Objects.hash(type, from, to);
	}

	public String toString() {
		return type + " " + from + "->" + to;
	}
}
