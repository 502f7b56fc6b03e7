// Stand-in for the platform's actors: one per kind of report run ("page", "write", ...).
package com.fr.stable;

import com.fr.report.stable.fun.Actor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActorFactory {
	private static final Map<String, Actor> ACTORS = new ConcurrentHashMap<String, Actor>();

	public static Actor getActor(String type) {
		return ACTORS.computeIfAbsent(type, NamedActor::new);
	}

	private static final class NamedActor implements Actor {
		private final String type;

		private NamedActor(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}
}
