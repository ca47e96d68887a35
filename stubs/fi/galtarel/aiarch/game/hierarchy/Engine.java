// Stand-in for the host's game engine, not the real one: plays a game between two players, each with
// its own clock, and prints each move, the final board and the outcome.
package fi.galtarel.aiarch.game.hierarchy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

public class Engine {
	private Situation sit;
	private final Player[] players;

	public Engine(Situation sit, Player white, Player black) {
		this.sit = sit;
		this.players = new Player[] { white, black };
	}

	public Side play(int budget, int turnLimit) {
		long[] clock = { budget, budget };
		for( Side s : Side.values() ) {
			players[s.ordinal()].start(this,s);
		}
		Side winner = null;
		for( int turn = 1; turn <= turnLimit && !sit.isFinished(); turn++ ) {
			Side side = sit.getTurn();
			long t = System.currentTimeMillis();
			Move m = players[side.ordinal()].move(sit,(int) clock[side.ordinal()]);
			clock[side.ordinal()] -= System.currentTimeMillis() - t;
			System.out.println(turn + " " + side + " " + m);
			if( !sit.legal(side).contains(m) ) {
				System.out.println("illegal move by " + side);
				winner = side.opposite();
				break;
			}
			sit = sit.copyApply(m);
		}
		if( winner == null && sit.hasKing(Side.WHITE) != sit.hasKing(Side.BLACK) ) {
			winner = sit.hasKing(Side.WHITE) ? Side.WHITE : Side.BLACK;
		}
		System.out.print(sit.getBoard());
		System.out.println(winner == null ? "draw" : winner + " wins");
		return winner;
	}

	public static void main(String[] args) throws Exception {
		if( args.length < 3 ) {
			System.out.println("usage: Engine <position file> <budget ms> <turn limit>");
			return;
		}
		Situation start = new Situation(new Board(Files.readString(Path.of(args[0]))), Side.WHITE);
		new Engine(start, new lore.Lore(new Random(1)), new lore.Lore(new Random(2))).play(Integer.parseInt(args[1]),Integer.parseInt(args[2]));
	}
}
