package lore;

import static org.junit.Assert.*;

import fi.galtarel.aiarch.game.hierarchy.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class LoreTest {
	// The black king in the corner can neither flee nor stop the white attack.
	private static final String TRAPPED_KING = """
		fE.......
		B........
		.........
		.........
		.........
		.........
		.........
		.........
		........F
		""";

	// Taking the black e costs WHITE its king: a search of 7 plies sees it, one of 5 does not.
	private static final String BAIT_SEVEN_PLIES_DEEP = """
		eD..f....
		E........
		.........
		.........
		.........
		.........
		........d
		.......c.
		......e.F
		""";

	// Taking the black e lets BLACK attack the white king and finish the attack one ply past depth 5.
	private static final String BAIT_PAST_THE_HORIZON = """
		eD..f....
		E........
		.........
		.........
		.........
		.........
		........d
		.........
		......aeF
		""";

	private static final String LONE_KINGS = """
		.........
		.........
		.........
		.........
		....F....
		.........
		.........
		.........
		........f
		""";

	private static Player recorded(Player p, List<Move> game) {
		return new Player() {
			public void start(Engine engine, Side side) {
				p.start(engine,side);
			}

			public Move move(Situation sit, int budget) {
				Move m = p.move(sit,budget);
				game.add(m);
				return m;
			}
		};
	}

	private static Move whiteMove(Situation sit, int budget) {
		Lore lore = new Lore(new Random(1));
		lore.start(null,Side.WHITE);
		return lore.move(sit,budget);
	}

	private static Move whiteMove(String position, int budget) {
		return whiteMove(new Situation(new Board(position), Side.WHITE),budget);
	}

	@Test
	public void playsTheStartPositionToAWin() throws Exception {
		Situation start = new Situation(new Board(Files.readString(Path.of("stubs/start.txt"))), Side.WHITE);
		assertEquals(Side.WHITE, new Engine(start, new Lore(new Random(1)), new Lore(new Random(2))).play(3000,60));
	}

	@Test
	public void attacksTheTrappedKingAndFinishesTheAttack() {
		Situation sit = new Situation(new Board(TRAPPED_KING), Side.WHITE);
		Move attack = whiteMove(sit,3000);
		assertEquals(Move.Type.ATTACK, attack.getType());
		assertEquals(new Coord(0,0), attack.getTo());

		sit = sit.copyApply(attack);
		sit = sit.copyApply(sit.legal(Side.BLACK).get(0));
		assertEquals(sit.legal(Side.WHITE), List.of(whiteMove(sit,3000)));
	}

	@Test
	public void searchesDeeperWithMoreBudget() {
		assertEquals(Move.Type.ATTACK, whiteMove(BAIT_SEVEN_PLIES_DEEP,100).getType());
		assertEquals(Move.Type.MOVE, whiteMove(BAIT_SEVEN_PLIES_DEEP,3000).getType());
	}

	@Test
	public void searchesPastTheHorizonWhileAnAttackIsPending() {
		assertEquals(Move.Type.MOVE, whiteMove(BAIT_PAST_THE_HORIZON,100).getType());
	}

	@Test
	public void doesNotGoRoundABannedCycleAgain() {
		List<Move> game = new ArrayList<Move>();
		Situation start = new Situation(new Board(LONE_KINGS), Side.WHITE);
		new Engine(start, recorded(new Lore(new Random(1)),game), recorded(new Lore(new Random(2)),game)).play(3000,60);
		// Move n would go round again the back-and-forth cycle of moves n-6 to n-1.
		for( int n = 6; n < game.size(); n++ ) {
			assertFalse("cycle repeated at move " + n, game.get(n).equals(game.get(n-4))
				&& game.get(n-1).equals(game.get(n-5)) && game.get(n-2).equals(game.get(n-6)));
		}
	}
}
