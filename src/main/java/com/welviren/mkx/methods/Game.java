package com.welviren.mkx.methods;

/**
 * 游戏中心的一个游戏, as the login config lists them under "games". A game other than the puzzle
 * is a web page at url.
 */
public class Game {
	public int id;
	public String name;
	public String url;
	public String img;// 游戏图标
}
