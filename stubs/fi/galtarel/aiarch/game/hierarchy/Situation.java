// Stand-in for the host's game framework, not the real one: a position, the side to move, and each
// side's declared attack that it has yet to finish.
package fi.galtarel.aiarch.game.hierarchy;

import java.util.ArrayList;
import java.util.List;

public class Situation {
	private final Board board;
	private final Side turn;
	private Move previous;
	private Coord[] attacker = new Coord[2];
	private Coord[] target = new Coord[2];

	public Situation(Board board, Side turn) {
		this.board = board;
		this.turn = turn;
	}

	public Board getBoard() { return board; }
	public Side getTurn() { return turn; }
	public Move getPreviousMove() { return previous; }
	public Coord getTarget(Side side) { return target[side.ordinal()]; }
	public Coord getAttacker(Side side) { return attacker[side.ordinal()]; }

	public boolean canAttack(Coord a, Coord v) {
		Piece pa = board.get(a);
		Piece pv = board.get(v);
		return pa != null && pv != null && pa.getSide() != pv.getSide()
			&& Math.abs(a.getX() - v.getX()) + Math.abs(a.getY() - v.getY()) == 1
			&& board.owner(v.getX(),v.getY()) == pa.getSide();
	}

	private boolean mustFinish(Side side) {
		return getTarget(side) != null && canAttack(getAttacker(side),getTarget(side));
	}

	public boolean mustFinishAttack() {
		return mustFinish(turn);
	}

	public List<Move> legal(Side side) {
		List<Move> l = new ArrayList<Move>();
		if( mustFinish(side) ) {
			l.add(new Move(Move.Type.DESTROY, getAttacker(side), getTarget(side), board.get(getTarget(side))));
			return l;
		}
		for( Board.Square sq : board.pieces(side) ) {
			Coord c = new Coord(sq.getX(),sq.getY());
			Coord[] near = { new Coord(c.getX()-1,c.getY()), new Coord(c.getX(),c.getY()-1), new Coord(c.getX()+1,c.getY()), new Coord(c.getX(),c.getY()+1) };
			for( Coord n : near ) {
				if( n.getX() < 0 || n.getY() < 0 || n.getX() > 8 || n.getY() > 8 ) {
					continue;
				}
				if( board.get(n) == null ) {
					l.add(new Move(Move.Type.MOVE, c, n, null));
				} else if( canAttack(c,n) ) {
					l.add(new Move(Move.Type.ATTACK, c, n, board.get(n)));
				}
			}
		}
		return l;
	}

	public Situation copyApply(Move move) {
		Situation s = new Situation(new Board(board), turn.opposite());
		s.attacker = attacker.clone();
		s.target = target.clone();
		int i = turn.ordinal();
		s.attacker[i] = null;
		s.target[i] = null;
		switch( move.getType() ) {
			case MOVE:
				s.board.set(move.getTo(), board.get(move.getFrom()));
				s.board.set(move.getFrom(), null);
				break;
			case ATTACK:
				s.attacker[i] = move.getFrom();
				s.target[i] = move.getTo();
				break;
			case DESTROY:
				s.board.set(move.getTo(), null);
				break;
		}
		s.previous = move;
		return s;
	}

	public boolean hasKing(Side side) {
		for( Board.Square sq : board.pieces(side) ) {
			if( sq.getPiece().getValue() == 6 ) {
				return true;
			}
		}
		return false;
	}

	public boolean isFinished() {
		return !hasKing(Side.WHITE) || !hasKing(Side.BLACK) || legal(turn).isEmpty();
	}
}
