/*
 * Holds an empty entry point and an empty instance method, so running it does nothing.
 */
package velvitra.test;

public class JustTest {

	public static void main(String[] args) {
	}

	void go() {
		
	}
}
