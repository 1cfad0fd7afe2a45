package com.tellelor.dic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named node with an optional value and children in document order. */
public class DicNode {
	private final String nodeName;
	private String value;
	private final Map<String, DicNode> children = new LinkedHashMap<>();

	public DicNode(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeName() {
		return nodeName;
	}

	/** null for a node written without "=". */
	public String getValue() {
		return value;
	}

	public List<DicNode> getChildList() {
		return new ArrayList<>(children.values());
	}

	/** The node at a dotted path below this one, or null. */
	public DicNode getChild(String path) {
		DicNode n = this;
		for (String part : path.split("\\.")) {
			n = n.children.get(part);
			if (n == null) return null;
		}
		return n;
	}

	/** The value at a dotted path, or null when the node is missing. */
	public String getString(String path) {
		DicNode n = getChild(path);
		return n == null ? null : n.value;
	}

	/** Sets the value at a dotted path, creating the nodes on the way. */
	protected void put(String path, String value) {
		DicNode n = this;
		for (String part : path.split("\\.")) {
			DicNode c = n.children.get(part);
			if (c == null) n.children.put(part, c = new DicNode(part));
			n = c;
		}
		n.value = value;
	}
}
