/*
 * Builds a directed graph and orders it by depth-first search so that each node comes after every
 * node it points to. Nodes must be registered with addNode before addEdge can link them. Edge
 * lists are created only when the first edge is added, drawn from a pool, and handed back to that
 * pool by clear. sort reuses the shared sorted and visited fields, so the list it returns is
 * overwritten by the next call.
 */
package app.graph;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;

public final class TopologicalSorter<T> {

	/**
	 * Keeps at most 10 spare lists for reuse; obtainList falls back to a new list when the pool is
	 * empty.
	 */
	public final Pools.Pool<ArrayList<T>> pool = new Pools.SimplePool<ArrayList<T>>(10);
	/**
	 * A node with no outgoing edges maps to null rather than to an empty list, so readers check
	 * for null first.
	 */
	public final SimpleArrayMap<T, ArrayList<T>> graph = new SimpleArrayMap<T, ArrayList<T>>();
	public final ArrayList<T> sorted = new ArrayList<T>();
	public final HashSet<T> visited = new HashSet<T>();

	public void addEdge(T node, T edge) {
		// Both ends must already exist, so an edge never brings in an unknown node.
		if (!this.graph.containsKey(node) || !this.graph.containsKey(edge)) {
			throw new IllegalArgumentException(
					"All nodes must be present in the graph before being added as an edge");
		}

		ArrayList<T> edges = this.graph.get(node);
		if (edges == null) {
			edges = this.obtainList();
			this.graph.put(node, edges);
		}

		edges.add(edge);
	}

	public void addNode(T node) {
		if (!this.graph.containsKey(node)) {
			// A repeated add leaves the node's existing edges untouched.
			this.graph.put(node, null);
		}
	}

	public void clear() {
		int size = this.graph.size();

		for (int i = 0; i < size; ++i) {
			ArrayList<T> edges = this.graph.valueAt(i);
			if (edges != null) {
				this.recycleList(edges);
			}
		}

		this.graph.clear();
	}

	public boolean containsNode(T node) {
		return this.graph.containsKey(node);
	}

	public final ArrayList<T> obtainList() {
		ArrayList<T> list = this.pool.acquire();
		if (list == null) {
			list = new ArrayList<T>();
		}

		return list;
	}

	public final void recycleList(ArrayList<T> list) {
		list.clear();
		this.pool.release(list);
	}

	public ArrayList<T> sort() {
		this.sorted.clear();
		this.visited.clear();
		int size = this.graph.size();

		for (int i = 0; i < size; ++i) {
			// Starting from every key means nodes that no edge reaches are still included.
			this.visit(this.graph.keyAt(i), this.sorted, this.visited);
		}

		return this.sorted;
	}

	// Depth-first visit; a node met again while still on the current path means a cycle.
	public final void visit(T node, ArrayList<T> result, HashSet<T> inProgress) {
		// Nodes already emitted are skipped, so a node shared by several parents appears only
		// once.
		if (!result.contains(node)) {
			if (inProgress.contains(node)) {
				throw new RuntimeException("This graph contains cyclic dependencies");
			} else {
				inProgress.add(node);
				ArrayList<T> edges = this.graph.get(node);
				if (edges != null) {
					int size = edges.size();

					for (int i = 0; i < size; ++i) {
						this.visit(edges.get(i), result, inProgress);
					}
				}

				// A node is appended only after all of its targets, so the edge A->B yields [B,
				// A].
				inProgress.remove(node);
				result.add(node);
			}
		}
	}

	public boolean hasEdgeTo(T node) {
		// Scans every edge list, so the cost grows with the total number of edges.
		int size = this.graph.size();

		for (int i = 0; i < size; ++i) {
			ArrayList<T> edges = this.graph.valueAt(i);
			if (edges != null && edges.contains(node)) {
				return true;
			}
		}

		return false;
	}
}
