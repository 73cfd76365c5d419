// Stand-in for Minecraft 1.21.1's ClientWorld (class_638): blocks (air by default) and entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class class_638 implements class_1922 {
	private final Map<class_2338, class_2248> blocks = new HashMap<>();
	private final List<class_1297> entities = new ArrayList<>();

	/** Host-side: fills the box between two corners with a block. */
	public void fill(class_2338 from, class_2338 to, class_2248 block) {
		for (int x = Math.min(from.x(), to.x()); x <= Math.max(from.x(), to.x()); x++) {
			for (int y = Math.min(from.y(), to.y()); y <= Math.max(from.y(), to.y()); y++) {
				for (int z = Math.min(from.z(), to.z()); z <= Math.max(from.z(), to.z()); z++) {
					blocks.put(new class_2338(x, y, z), block);
				}
			}
		}
	}

	/** Host-side: adds an entity. */
	public <T extends class_1297> T addEntity(T entity) {
		entities.add(entity);
		return entity;
	}

	@Override
	public class_2680 method_8320(class_2338 pos) {
		return blocks.getOrDefault(pos, class_2246.field_10124).method_9564();
	}

	public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
		// Only each entity's position is tested against the box; the game tests bounding-box
		// overlap.
		return entities.stream().filter(type::isInstance).map(type::cast)
				.filter(e -> box.method_1008(e.method_23317(), e.method_23318(), e.method_23321()) && predicate.test(e)).toList();
	}

	public List<class_1657> method_18456() {
		return entities.stream().filter(class_1657.class::isInstance).map(class_1657.class::cast).toList();
	}
}
