// Template of the Flash grid player's data class. JalvoLor.buildFlash fills the placeholders
// and writes the result to flash/Hexagonfield.as; the player itself (genevideo.fla and the other
// .as files) is not part of this repository.
package {
	public class Hexagonfield {
		public var xValue:int = xvaluereplace;
		public var yValue:int = yvaluereplace;
		public var blueYellow:Boolean = colorScheme_replace;
		public var data:Array = new Array();
		public var geneNames:Array;

		public function Hexagonfield() {
			data_array_replace
		}
	}
}
