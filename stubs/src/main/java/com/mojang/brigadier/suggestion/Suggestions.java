// Stand-in for the host (Brigadier): the completions offered for one argument; nothing here asks for them, so none are kept.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
