// Stand-in for Simple Facebook's Permission: only its nested Type (read or publish).
package com.sromku.simple.fb;

public class Permission {

	public enum Type {
		READ, PUBLISH
	}
}
