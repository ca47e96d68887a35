// Stand-in for the host's game framework, not the real one: the 9x9 board, read from and written as
// 9 lines of 9 characters, '.' empty, 'A' to 'F' WHITE pieces of value 1 to 6, 'a' to 'f' BLACK ones.
package fi.galtarel.aiarch.game.hierarchy;

import java.util.ArrayList;
import java.util.List;

public class Board {
	private final Piece[][] grid = new Piece[9][9];

	public class Square {
		private final int x, y;

		Square(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() { return x; }
		public int getY() { return y; }
		public Piece getPiece() { return grid[x][y]; }
		public Side getOwner() { return owner(x,y); }
	}

	public Board(String text) {
		String[] rows = text.strip().split("\\R");
		for( int y = 0; y < 9; y++ ) {
			for( int x = 0; x < 9; x++ ) {
				char c = rows[y].charAt(x);
				if( c != '.' ) {
					grid[x][y] = new Piece(Character.isUpperCase(c) ? Side.WHITE : Side.BLACK, Character.toLowerCase(c) - 'a' + 1);
				}
			}
		}
	}

	Board(Board b) {
		for( int x = 0; x < 9; x++ ) {
			grid[x] = b.grid[x].clone();
		}
	}

	public Piece get(int x, int y) {
		return grid[x][y];
	}

	public Piece get(Coord c) {
		return grid[c.getX()][c.getY()];
	}

	void set(Coord c, Piece p) {
		grid[c.getX()][c.getY()] = p;
	}

	public List<Square> pieces(Side side) {
		List<Square> l = new ArrayList<Square>();
		for( int y = 0; y < 9; y++ ) {
			for( int x = 0; x < 9; x++ ) {
				if( grid[x][y] != null && grid[x][y].getSide() == side ) {
					l.add(new Square(x,y));
				}
			}
		}
		return l;
	}

	public int firepower(Side side, int x, int y) {
		int sum = 0;
		int[][] near = { {x,y}, {x-1,y}, {x,y-1}, {x+1,y}, {x,y+1} };
		for( int[] c : near ) {
			if( c[0] >= 0 && c[1] >= 0 && c[0] < 9 && c[1] < 9 && grid[c[0]][c[1]] != null && grid[c[0]][c[1]].getSide() == side ) {
				sum += grid[c[0]][c[1]].getValue();
			}
		}
		return sum;
	}

	public Side owner(int x, int y) {
		int diff = firepower(Side.WHITE,x,y) - firepower(Side.BLACK,x,y);
		return diff > 0 ? Side.WHITE : diff < 0 ? Side.BLACK : null;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for( int y = 0; y < 9; y++ ) {
			for( int x = 0; x < 9; x++ ) {
				Piece p = grid[x][y];
				sb.append(p == null ? '.' : (char) ((p.getSide() == Side.WHITE ? 'A' : 'a') + p.getValue() - 1));
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
