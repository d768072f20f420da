/*
 * Holds one pattern dot: its fixed pixel position, its number, and a selected flag that starts
 * false and can be changed. The two-argument constructor leaves the number at 0.
 */
package com.nick.lockscreen.items;

public class Circle {

	private int positionX, positionY;
	private int circleNum;
	private boolean selected;

	public Circle(int positionX, int positionY) {
		this.positionX = positionX;
		this.positionY = positionY;
	}

	public Circle(int positionX, int positionY, int circleNum) {
		this(positionX, positionY);
		this.circleNum = circleNum;
	}

	public int getPositionX() {
		return positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public int getCircleNum() {
		return circleNum;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
