// Stand-in for the host (Minecraft): a list value in saved data.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts elements of mixed types; Minecraft's ListTag rejects a second element type.
 */
public class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    public boolean add(Tag tag) {
        return values.add(tag);
    }

    public int size() {
        return values.size();
    }

    public Tag get(int index) {
        return values.get(index);
    }

    public String getString(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof StringTag tag ? tag.value() : "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(value -> copy.add(value.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        return values.stream().map(Tag::getAsString).toList().toString();
    }
}
