/*
 * Signed 16.16 fixed-point arithmetic, where the high 16 bits hold the integer part and the low 16
 * the fraction, so 0x10000 is 1.0. Products and quotients pass through long to keep the
 * intermediate bits.
 */
package unnamed;

public final class FixedMath {
	//==================== FIXED-POINT CONVERSION ====================
	public static int toInt(int fixed) { return fixed >> 16; }
	/**
	 * Values outside -32768 to 32767 overflow, because only 16 integer bits remain.
	 */
	public static int toFixed(int value) { return value << 16; }
	
	public static int multiply(int a, int b)
	{
		// Example: 1.5 (0x18000) times 2.0 (0x20000) gives 0x300000000, which shifts down to
		// 0x30000, that is 3.0.
		long tempA = (long)a * (long)b;
		return (int)(tempA >> 16);
	}
	
	public static int divide(int a, int b)
	{
		// Shifting left by 32 and then right by 16 leaves the quotient scaled up by 16 bits.
		// Example: 3.0 / 2.0 gives 0x18000 (1.5). A b of 0 throws ArithmeticException.
		long tempA = (long)a << 32;
		return (int)((tempA / (long)b) >> 16);
	}

	public static int sqrt(int val) 
	{
		// Newton iteration from the guess (v + 1.0) / 2 for eight rounds. For 4.0 the guesses run
		// 2.5, 2.05, about 2.0006 and then settle near 2.0. An input of 0 only halves the guess
		// each round and ends at 0x80.
		int v = val;
		int t = (v + 0x10000) >> 1;
		
		for(int i = 0; i < 8; i++)
		{
			t = (t + divide(v, t)) >> 1;
		}
		
		return t;
	}
	
	public static float toFloat(int fixed) {
		// The arithmetic shift floors, so negatives work: -1.5 is 0xFFFE8000, which gives -2 plus
		// 0x8000/0x10000 = 0.5.
		return (float)(fixed >> 16) + 
			((float)(fixed & 0xFFFF) / (float)0x10000);
	}
	
	public static int fromFloat(float v) {
		return ((int)Math.floor(v) << 16) + 
			(int)((v - Math.floor(v)) * (float)0x10000);
	}
	
	//==================== PRE-COMPUTED VALUES ====================
	
	static {
		//base
		logConstant(2.7182817f, "E");
		logConstant(0.5f, "HALF");
		
		//factorials 0! to 8! in fixed point (8! overflows)
		int[] divisors = 
		{   0x10000, 0x10000, 0x20000, 
			0x60000, 0x180000, 0x780000, 
			0x2D00000, 0x13B00000, 
			0x9D800000 };
		
		//ln(1 + 2^-k) for k = 1..18
		int[] decimalFactors =
		{
			logConstant(0.405465f,	"0.405465"),
			logConstant(0.223144f,	"0.223144"),
			logConstant(0.117783f,	"0.117783"),
			logConstant(0.060625f,	"0.060625"),
			logConstant(0.030772f,	"0.030772"),
			logConstant(0.015504f,	"0.015504"),
			logConstant(0.007782f,	"0.007782"),
			logConstant(0.003899f,	"0.003899"),
			logConstant(0.001951f,	"0.001951"),
			logConstant(0.000976f,	"0.000976"),
			logConstant(0.000488f,	"0.000488"),
			logConstant(0.000244f,	"0.000244"),
			logConstant(0.000122f,	"0.000122"),
			logConstant(0.000061f,	"0.000061"),
			logConstant(0.000031f,	"0.000031"),
			logConstant(0.000015f,	"0.000015"),
			logConstant(0.000008f,	"0.000008"),
			logConstant(0.000004f,	"0.000004")
		};
	}
	
	//==================== UTILITY METHODS ====================
	private static int logConstant(float rval, String identifier) {
		int fixed = fromFloat(rval);
		new StringBuffer(String.valueOf(identifier)).append(" = ").append(fixed).toString();
		return fixed;
	}
}
