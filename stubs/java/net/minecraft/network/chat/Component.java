// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component (only what the mod and the stand-in host use).
package net.minecraft.network.chat;

/** Chat text; here only plain literal text. */
public interface Component {
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }
}
