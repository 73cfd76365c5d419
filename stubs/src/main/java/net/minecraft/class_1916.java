// Stand-in for Minecraft 1.21.1's TradeOfferList (class_1916).
package net.minecraft;

import java.util.ArrayList;

public final class class_1916 extends ArrayList<class_1914> {
}
