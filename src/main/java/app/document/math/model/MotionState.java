package app.document.math.model;

/** An accent mark (a combining character such as U+0302) over its base. */
public class MotionState extends NamespaceConstants {
    public MathBlock base;
    public String accent;

    public MotionState(MathBlock base, String accent) {
        this.base = base;
        this.accent = accent;
    }

    @Override
    public int getKind() {
        return 2;
    }
}
