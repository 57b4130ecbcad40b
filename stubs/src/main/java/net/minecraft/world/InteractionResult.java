// Stand-in for Minecraft's InteractionResult: the outcome of using an item.
package net.minecraft.world;

public interface InteractionResult {
    Success SUCCESS = new Success("success");
    Success CONSUME = new Success("consume");
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    /** Whether the interaction was handled, so nothing else should act on the click. */
    default boolean consumesAction() {
        return false;
    }

    record Success(String name) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }
}
