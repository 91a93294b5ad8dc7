// Stand-in for se.emilsjolander.flipview.OverFlipMode of the FlipView library, which no registry
// serves here: how a flip past the first or last page would be drawn (this stand-in draws neither).
package se.emilsjolander.flipview;

public enum OverFlipMode {
	GLOW, RUBBER_BAND
}
