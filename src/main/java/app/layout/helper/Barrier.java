/*
 * Adds a barrier's constraints to a solver system. It creates variables for its four anchors and
 * ties its chosen anchor to the matching anchor of every included widget, using a slack-variable
 * row plus a weighted link. It then links its opposite anchor and the parent's anchors.
 */
package app.layout.helper;

import app.callfilter.web.KeyBuilder;
import app.util.TextBuilder;
import unnamed.FileNames;

public class Barrier extends i_2 {
	public int barrierType = 0; // index into G of the anchor the barrier is placed on
	public boolean allowsGoneWidgets = true;

	public int margin = 0;

	@Override
	public void b(u.c_2 system) {
		// G is ordered y, A, z, B, so barrierType 0 and 1 work on the y/A pair and 2 and 3 on the
		// z/B pair.
		G[0] = y;
		G[2] = z;
		G[1] = A;
		G[3] = B;

		for (int i = 0; i < G.length; i++) {
			G[i].g = system.l(G[i]);
		}

		// An out-of-range type leaves the anchor variables created but adds no constraints.
		if (barrierType < 0 || barrierType >= 4) {
			return;
		}

		d_2 barrierAnchor = G[barrierType];
		boolean hasWidgetWithAnchor = false;

		// Looks for any included widget whose j() or n() is 3 on the barrier's axis with both
		// anchors on that axis connected.
		for (int i = 0; i < f0; i++) {
			e_2 widget = e0[i];
			if (!allowsGoneWidgets) {
				if (!widget.c()) {
					continue;
				}
			}

			if ((barrierType == 0 || barrierType == 1)
			&& widget.j() == 3
			&& widget.y.d != null && widget.A.d != null) {
				hasWidgetWithAnchor = true;
				break;
			}

			if ((barrierType == 2 || barrierType == 3)
			&& widget.n() == 3
			&& widget.z.d != null && widget.B.d != null) {
				hasWidgetWithAnchor = true;
				break;
			}
		}

		boolean thisAnchorConnected = y.c() || A.c();
		boolean thisAnchorConnectedOnVertical = z.c() || B.c();
		boolean dontResolve = !hasWidgetWithAnchor
				&& ((barrierType == 0 && thisAnchorConnected)
				|| (barrierType == 2 && thisAnchorConnectedOnVertical)
				|| (barrierType == 1 && thisAnchorConnected)
				|| (barrierType == 3 && thisAnchorConnectedOnVertical));
		// Example: barrierType 0, no such widget and y connected gives dontResolve true and
		// strength 5; otherwise the strength is 4.
		int strength = dontResolve ? 5 : 4;

		for (int i = 0; i < f0; i++) {
			e_2 widget = e0[i];
			if (!allowsGoneWidgets) {
				if (!widget.c()) {
					continue;
				}
			}
			u.h_2 parent = system.l(widget.G[barrierType]);
			widget.G[barrierType].g = parent;

			int extraMargin = 0;
			// Only when the widget's anchor is connected to this barrier is that anchor's own
			// margin combined with the barrier's margin.
			if (widget.G[barrierType].d != null
					&& widget.G[barrierType].d.b == this) {
				extraMargin = widget.G[barrierType].e;
			}

			// Types 0 and 2 subtract the extra margin, while types 1 and 3 add it.
			if (barrierType == 0 || barrierType == 2) {
				u.b_2 row = system.m();
				u.h_2 slackVariable = system.n();
				slackVariable.d = 0;
				row.f(barrierAnchor.g, parent, slackVariable, margin - extraMargin);
				system.c(row);
			} else {
				u.b_2 row = system.m();
				u.h_2 slackVariable = system.n();
				slackVariable.d = 0;
				row.e(barrierAnchor.g, parent, slackVariable, margin + extraMargin);
				system.c(row);
			}
			system.d(barrierAnchor.g, parent, extraMargin + margin, strength);
		}

		// The opposite own anchor is tied with strength 8, and the barrier anchor to the parent
		// K's anchors with strengths 4 and 0.
		if (barrierType == 0) {
			system.d(A.g, y.g, 0, 8);
			system.d(y.g, K.A.g, 0, 4);
			system.d(y.g, K.y.g, 0, 0);
		} else if (barrierType == 1) {
			system.d(y.g, A.g, 0, 8);
			system.d(y.g, K.y.g, 0, 4);
			system.d(y.g, K.A.g, 0, 0);
		} else if (barrierType == 2) {
			system.d(B.g, z.g, 0, 8);
			system.d(z.g, K.B.g, 0, 4);
			system.d(z.g, K.z.g, 0, 0);
		} else if (barrierType == 3) {
			system.d(z.g, B.g, 0, 8);
			system.d(z.g, K.z.g, 0, 4);
			system.d(z.g, K.B.g, 0, 0);
		}
	}

	@Override
	public boolean c() {
		return true;
	}

	@Override
	public String toString() {
		// Example: children with Y values p and q give the built prefix followed by p, q and a
		// closing brace.
		String representation = KeyBuilder.build(TextBuilder.of("[Barrier] "), Y, " {");
		for (int i = 0; i < f0; i++) {
			e_2 w = e0[i];
			if (i > 0) {
				representation = FileNames.msg(representation, ", ");
			}
			representation = TextBuilder.of(representation).append(w.Y).toString();
		}
		representation = FileNames.msg(representation, "}");
		return representation;
	}
}
