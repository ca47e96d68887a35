// Stand-in for the host's game framework, not the real one: what the host calls on a player.
package fi.galtarel.aiarch.game.hierarchy;

public interface Player {
	void start(Engine engine, Side side);

	Move move(Situation sit, int budget);
}
