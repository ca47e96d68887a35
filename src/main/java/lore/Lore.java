/*
 * A game-playing agent that chooses each move with a depth-limited alpha-beta minimax search over
 * copied Situations. start() must be called before move(), because it sets the side and creates
 * the tabu list and move history that move() depends on. On each turn, move() ages the tabu list
 * and bans one of our moves if it sees a repeating cycle. It then picks a search depth from the
 * time budget and scores the root once with eval(). Inside the search, child scores are not
 * re-evaluated; each one is the parent score adjusted by moveDelta(), signed by whose turn it is.
 */
package lore;

import fi.galtarel.aiarch.game.hierarchy.Board;
import fi.galtarel.aiarch.game.hierarchy.Coord;
import fi.galtarel.aiarch.game.hierarchy.Engine;
import fi.galtarel.aiarch.game.hierarchy.Move;
import fi.galtarel.aiarch.game.hierarchy.Piece;
import fi.galtarel.aiarch.game.hierarchy.Player;
import fi.galtarel.aiarch.game.hierarchy.Side;
import fi.galtarel.aiarch.game.hierarchy.Situation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class Lore implements Player { 
	private Side side;
	private Random rnd;
	private Engine engine;

	/**
	 * Maps a banned move to the number of move() calls it stays banned; the search skips banned
	 * moves only at the root.
	 */
	private Map<Move,AtomicInteger> tabuList; 
	private static final int TABU_TTL = 8;
	private List<Move> history;

	private static final int MAX_VAL = 10000;
	private static final int INF = MAX_VAL + 1;
	private static final int MAXDEPTH = 7;
	private static final int BACKUP_DEPTH1 = 6;
	private static final int BACKUP_DEPTH2 = 5;
	private static final int MATERIAL_VALUE = 5;
	private static final int ATTACK_DIVISOR = 3;
	private static final int KING_SAFETY = 3;

	// by value
	private static final int[] piece_value = { 0,1,2,3,4,5,1000 };

	/**
	 * Puts capturing moves first, with higher-valued targets ahead of lower ones; two non-captures
	 * compare equal.
	 */
	private final Comparator<Move> moveComp = new Comparator<Move>() {
		public int compare(Move a, Move b) {
			Piece pa = a.getTarget();
			Piece pb = b.getTarget();
			if( pa != null && pb != null ) {
				return pb.getValue() - pa.getValue();
			} else if( pa != null && pb == null ) {
				return -1;
			} else if( pa == null && pb != null ) {
				return 1;
			} else {
				return 0;
			}
		}
	};
	private long totalTime = 0;
	
	public Lore(Random seed) { 
		this.rnd = seed;
	} 

	public void start(Engine engine, Side side) {
		this.side = side;
		this.engine = engine;
		tabuList = new HashMap<Move,AtomicInteger>(16);
		history = new ArrayList<Move>();
	}

	/**
	 * Scores from our side's view: our material minus theirs, plus a bonus when a side's attacker
	 * can hit its target, e.g. a target of value 3 gives 5*3/3 = 5.
	 */
	private int eval(Situation sit) {
		int val = 0;
		Board b = sit.getBoard();
		val += evalPieces(b,side);
		val -= evalPieces(b,side.opposite());

		Coord victim;

		victim = sit.getTarget(side);
		if( victim != null 
				&& sit.canAttack(sit.getAttacker(side),victim) ) {
			val += (MATERIAL_VALUE * b.get(victim).getValue()) / ATTACK_DIVISOR;
		}
		victim = sit.getTarget(side.opposite());
		if( victim != null 
				&& sit.canAttack(sit.getAttacker(side.opposite()),victim) ) {
			val -= (MATERIAL_VALUE * b.get(victim).getValue()) / ATTACK_DIVISOR;
		}
		return val;
	}

	private int evalPieces(Board b, Side side) {
		int val = 0;
		int x, y;
		for( Board.Square sq : b.pieces(side) ) {
			x = sq.getX(); y = sq.getY();
			// Indexed by the piece value, so value 6 maps to 1000 and outweighs all other
			// material; a value outside 0..6 would throw.
			val += MATERIAL_VALUE * piece_value[sq.getPiece().getValue()];
			if( sq.getPiece().getValue() == 6 && isSurroundedByFriendlies(b,x,y,side) ) {
				val += KING_SAFETY;
			}
			// When the square's owner differs from this side and the square has an empty
			// orthogonal neighbour, firepower is added.
			if( sq.getOwner() != side ) {
				if( isNotSurrounded(b,x,y) ) {
					val += b.firepower(side,x,y);
				}
			} 
		}
		return val;
	}

	private boolean isFreeSquare(Board b, int x, int y) {
		// The board is treated as 9x9, with coordinates 0..8.
		if( x < 0 || y < 0 || x > 8 || y > 8 ) {
			return false;
		}
		return b.get(x,y) == null;
	}

	private boolean isNotSurrounded(Board b, int x, int y) {
		return isFreeSquare(b,x-1,y) || isFreeSquare(b,x,y-1) || isFreeSquare(b,x+1,y) || isFreeSquare(b,x,y+1);
	}

	/**
	 * Off-board squares count as friendly, so a piece on an edge can still count as fully
	 * surrounded.
	 */
	private boolean isFriendlyOrOut(Board b, int x, int y, Side side) {
		if( x < 0 || y < 0 || x > 8 || y > 8 ) {
			return true;
		}
		return b.get(x,y) != null && b.get(x,y).getSide() == side;
	}

	private boolean isSurroundedByFriendlies(Board b, int x, int y, Side side) {
		return isFriendlyOrOut(b,x-1,y,side) && isFriendlyOrOut(b,x,y-1,side) && 
			isFriendlyOrOut(b,x+1,y,side) && isFriendlyOrOut(b,x,y+1,side);
	}

	/**
	 * Scores the piece at c and its effect on its four orthogonal neighbours; moveDelta compares
	 * this score before and after a move.
	 */
	private int evalPieceEffect(Board b, Coord c) {
		int val = 0;
		int x = c.getX();
		int y = c.getY();

		Piece vic = b.get(x,y);
		Side side = vic.getSide();
		val += MATERIAL_VALUE * piece_value[vic.getValue()];

		if( b.owner(x,y) != side ) { // piece owner doesn't match
			if( isNotSurrounded(b,x,y) ) {
				val += b.firepower(side,x,y);
			}
		}
		int xn, yn;
		// The left neighbour is set before the loop because the switch has no case 0.
		xn = x-1; yn = y;
		for( int m = 0; m < 4; m++ ) {
			switch(m) {
				case 1: xn = x;  yn = y-1; break;
				case 2: xn = x+1; yn = y;          break;
				case 3: xn = x;  yn = y+1; break;
			}
			if( xn < 0 || yn < 0 || xn > 8 || yn > 8 )
				continue;

			Piece neighbor = b.get(xn,yn);
			if( neighbor == null )
				continue;

			// king safety
			if( neighbor.getValue() == 6 && neighbor.getSide() == side ) {
				if( isSurroundedByFriendlies(b,xn,yn,side) ) {
					val += KING_SAFETY;
				}
			}

			// The neighbour's square is owned by a different side than the neighbour itself; if it
			// still has an empty neighbour, the victim's value is added, and otherwise firepower
			// adjusts the score by whose neighbour it is.
			if( b.owner(xn,yn) != neighbor.getSide() ) { // then neighbor itself is under threat
				if( isNotSurrounded(b,xn,yn) ) {
					val += vic.getValue();
				} else {
					if( neighbor.getSide() == side ) {
						val -= b.firepower(side,xn,yn)-vic.getValue();
					} else {
						val += b.firepower(neighbor.getSide(),xn,yn)+vic.getValue();
					}
				}
			}
		}
		return val;
	}

	// this is only for positioning and combat
	private int moveDelta(Situation from, Situation to, Move move) {
		// Estimates the score change for the side making the move, e.g. an ATTACK on a value-4
		// piece gives 5*4/3 = 6 after integer division.
		int total = 0;
		switch(move.getType()) {
			case MOVE:
				total = evalPieceEffect(to.getBoard(),move.getTo()) - evalPieceEffect(from.getBoard(),move.getFrom());
				// The bonus is added when the side to move in the successor had a target in the
				// parent and the successor no longer forces it to finish an attack.
				if( from.getTarget(to.getTurn()) != null && !to.mustFinishAttack() ) {
					total += (MATERIAL_VALUE * from.getBoard().get(from.getTarget(to.getTurn())).getValue()) / ATTACK_DIVISOR;
				}
				break;
			case ATTACK:
				total = (MATERIAL_VALUE * move.getTarget().getValue()) / ATTACK_DIVISOR;
				break;
			case DESTROY:
				total = evalPieceEffect(from.getBoard(),move.getTo()) - (MATERIAL_VALUE * move.getTarget().getValue()) / ATTACK_DIVISOR;
				if( from.getTarget(to.getTurn()) != null && !to.mustFinishAttack() ) { 
					total += (MATERIAL_VALUE * from.getBoard().get(from.getTarget(to.getTurn())).getValue()) / ATTACK_DIVISOR;
				}
				break;

		}
		return total;
	}

	private Util abMinimax(Situation sit, int maxdepth, int depth, int alpha, int beta, int curval) {
		// Search goes past depth 0 while an attack must be finished; at a leaf the running score
		// curval is returned without calling eval().
		if( sit.isFinished() || ( depth <= 0 && !sit.mustFinishAttack() ) ) {

			return new Util(curval);

		} else {

			List<Move> legalMoves = sit.legal(sit.getTurn());
			// At the root, a single legal move is returned at once with a placeholder value of 0.
			if( depth == maxdepth && legalMoves.size() == 1 ) {

				return new Util(0,legalMoves.get(0)); // only one legal move: no need to search
			}

			// need to sort moves for efficient alpha-beta
			SortedMove[] sortedMoves = new SortedMove[legalMoves.size()];
			int x = 0;

			Situation succ = null;
			int delta = 0;
			for( Move m : legalMoves ) {
				succ = sit.copyApply(m);
				delta = moveDelta(sit,succ,m);
				sortedMoves[x++] = new SortedMove(m, delta, succ);
			}
			// Every child is copied and scored before the search; the sort puts the highest delta
			// first so alpha-beta cuts off sooner.
			Arrays.sort(sortedMoves);

			Util best = null;
			if( sit.getTurn() == side ) {
				best = new Util(-INF);
				for( SortedMove m : sortedMoves ) {
					// Banned moves are skipped only while there are more legal moves than tabu
					// entries, so at least one move always stays searchable.
					if( depth == maxdepth && tabuList.containsKey(m.move) && sortedMoves.length > tabuList.size() ) continue; // in case something went wrong with tabu list
					// Our moves add their delta, and the opponent's branch subtracts it, so curval
					// always stays from our side's view.
					Util eval = abMinimax(m.succ,maxdepth,depth-1,alpha,beta,curval+m.delta);
					if( eval.value > best.value ) {
						best.value = eval.value;
						best.move = m.move;
					}
					// The opponent already has a reply worth no more than beta, so the remaining
					// siblings cannot change the result.
					if( best.value >= beta ) {
						return best;
					}
					alpha = Math.max(alpha,best.value);
				}
			} else {
				best = new Util(INF);
				for( SortedMove m : sortedMoves ) {
					// the tabu list only applies to our own moves

					Util eval = abMinimax(m.succ,maxdepth,depth-1,alpha,beta,curval-m.delta);
					if( eval.value < best.value ) {
						best.value = eval.value;
						best.move = m.move;
					}
					if( best.value <= alpha ) {
						return best;
					}
					beta = Math.min(beta,best.value);
				}
			}
			
			
			return best;
		}

	}

	public Move move(Situation sit, int budget) { 
		Move expiredTabu = null;
		// Each call ages every counter by one, and one entry found at zero is removed.
		for( Move m : tabuList.keySet() ) {
			if( tabuList.get(m).decrementAndGet() == 0 ) {
				expiredTabu = m;
			}
		}
		if( expiredTabu != null ) {
			tabuList.remove(expiredTabu);
		}

		if( sit.getPreviousMove() != null ) {
			history.add(sit.getPreviousMove());
		}
		int histlen = history.size();
		// history alternates opponent and own moves, ending with the opponent's; if the last two
		// moves repeat those four plies earlier, our own move at histlen-4 is banned for TABU_TTL
		// calls.
		if( histlen >= 6 && history.get(histlen-1).equals(history.get(histlen-5)) && history.get(histlen-2).equals(history.get(histlen-6)) ) {
			tabuList.put(history.get(histlen-4), new AtomicInteger(TABU_TTL));
		}

		int depth = MAXDEPTH;
		// A budget above 1000 searches 7 plies, above 300 searches 6, and otherwise 5.
		if( budget > 1000 ) {
			depth = MAXDEPTH;
		} else if( budget > 300 ) {
			depth = BACKUP_DEPTH1;
		} else {
			depth = BACKUP_DEPTH2;
		}

		Util m = abMinimax(sit,depth,depth,-INF,INF,eval(sit));

		// Our own chosen move is recorded so that history keeps alternating for the cycle check.
		history.add(m.move);
		return m.move;

	}

	/**
	 * Keeps the already applied successor with its delta, so the search recurses without applying
	 * the move again.
	 */
	private class SortedMove implements Comparable<SortedMove> {
		public Move move;
		public int delta;
		public Situation succ;
		public SortedMove(Move m, int delta, Situation succ) {
			this.move = m;
			this.delta = delta;
			this.succ = succ;
		}

		public int compareTo(SortedMove other) {
			return other.delta - this.delta;
		}
	}

	/**
	 * A mutable result holding a value and a move; the search updates value and move in place as
	 * better children are found.
	 */
	private class Util {
		public int value;
		public Move move;
		public Util(int v) {
			this.value = v;
			this.move = null;
		}
		public Util(int v, Move m) {
			this(v);
			this.move = m;
		}
	}

}
