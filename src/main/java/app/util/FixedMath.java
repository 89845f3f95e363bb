package app.util;

/**
 * 以固定整数算术方式实现的各种数学函数。
 */
public abstract class FixedMath {

	/** 小数部分的位数（12位）。 */
	private static int twelvePlaces = 12; // 12位精度

	/** 通过掩码区分部分。 */
	private static int fractionMask = 4095; // 小数部分

	/** 20.12 格式的 1 */
	private static int one = 4096;

	/** 20.12 格式的 π */
	private static int pi = 12868;


	/** e 的 0 到 4 次幂（20.12 格式） */
	private static int[] sines = new int[]{
			one, 11134, 30266, 82270, 223636
	};

	/**
	 * Divides one fixed-point value by another.
	 *
	 * @param value1 the numerator in 20.12 format
	 * @param value2 the denominator in 20.12 format
	 * @return the quotient in 20.12 format
	 */
	public static int divide(int value1, int value2) {
		// 存储除数和被除数
		final int op1 = value1;
		// A zero divisor takes the whole-number branch and fails there with an ArithmeticException
		// from integer division. For example, 6.0 (24576) / 2.0 (8192) takes that branch: 24576 /
		// 2 = 12288, which is 3.0.
		final int op2 = value2;

		// 小数部分的位数
		int divShift = FixedMath.twelvePlaces;

		// 商
		int quotient = 0;

		// 商的符号
		boolean negative = false;

		// 除以一不会修改被除数
		if (op2 == one) {
			// 返回被除数
			return op1;
		} // 除数不包含小数部分
		else if ((op2 & FixedMath.fractionMask) == 0) {
			// 丢弃除数的小数部分并返回整数除法的结果
			return op1 / (op2 >> divShift);
		}

		// 检测除数和被除数的符号是否不同
		if ((op1 < 0 && op2 > 0) || ((op1 > 0 && op2 < 0))) {
			negative = true;
		}

		// 获取值的绝对值
		value1 = op1 < 0 ? -op1 : op1;
		value2 = op2 < 0 ? -op2 : op2;

		// 缩小两个值，直到左移后不会溢出
		while (max(value1, value2) >= (1 << (Integer.SIZE - 1 - divShift))) {
			// 将两个值向右移1位
			value1 >>= 1;
			// Halving both values keeps their ratio. divShift shrinks so that value1 << divShift
			// fits in 31 bits, and the final shift by 12 - divShift restores the scale. For
			// example, 1.5 (6144) / 0.5 (2048) gives (6144 << 12) / 2048 = 12288, which is 3.0.
			value2 >>= 1;

			// 减小移位长度
			--divShift;
		}

		// 将被除数左移以保留精度
		value1 <<= divShift;
		// 将整数除法执行到20.12精度
		quotient = (value1 / value2) << (FixedMath.twelvePlaces - divShift);

		// 如果商不为负返回它
		if (!negative) {
			return quotient;
		} else {
			return -quotient;
		}
	}

	private static int max(int a, int b) {
		return a >= b ? a : b;
	}

	/**
	 * Multiplies two fixed-point values together.
	 *
	 * @param value1 the first operand in 20.12 format
	 * @param value2 the second operand in 20.12 format
	 * @return the product in 20.12 format
	 */
	public static int multiply(int value1, int value2) {
		// 保留原始值
		final int op1 = value1;
		final int op2 = value2;

		// 小数部分位数
		int fractionShift = FixedMath.twelvePlaces;

		// 小数部分掩码
		int fractionMask = FixedMath.fractionMask;

		// 乘积
		int product = 0;

		// 乘积的符号
		boolean negative = false;

		// 当一个乘数中不含小数部分时进行捷径（快捷路径）操作
		if ((op1 & FixedMath.fractionMask) == 0) {
			// Shortcut for a whole-number operand: 2.0 * 1.5 becomes 2 * 6144 = 12288, which is
			// 3.0.
			return (op1 >> fractionShift) * op2;
		} else if ((op2 & FixedMath.fractionMask) == 0) {
			return op1 * (op2 >> fractionShift);
		}

		// 确定乘积符号
		if ((op1 < 0 && op2 > 0) || ((op1 > 0 && op2 < 0))) {
			negative = true;
		}

		// 获取绝对值
		value1 = op1 < 0 ? -op1 : op1;
		value2 = op2 < 0 ? -op2 : op2;

		/* 对乘数进行归一化，以避免由于乘法溢出导致数据丢失。 */
		while (max(value1, value2) >= (1 << (Integer.SIZE - 1 - fractionShift))) {
			// 将两个因子右移 1 位
			value1 >>= 1;
			value2 >>= 1;

			// 降低从分数中移位的精度
			fractionShift--;

			// 相应缩小掩码
			fractionMask >>= 1;
		}

		/*
		 * 一个定点乘法可通过执行四次具有不同精度的乘法来模拟。
		 * |=p1=|=f1=|
		 * 乘数 1：a.b
		 * 乘数 2：c.d
		 * .................................................................
		 * (p1 x p2)             :ac
		 * (p1 x f2) + (p2 x f1) :ad + bc
		 * (f1 x f2)             :bd
		 * (p1 x p2) + (p1 x f2) + (p2 x f1) + (f1 x f2) :ac + ad + bc + bd
		 * 
		 */
		product = (value1 >> fractionShift) * (value2 >> fractionShift); // p1 x p2
		// The integer-by-integer term is shifted back up. The three terms that involve a fraction
		// are each shifted down, which keeps the intermediates within an int.
		product <<= fractionShift; // 将值移回它们的定点位置
		// 向乘积增加 (p1 x f2) + (p2 x f1) + (f1 x f2)
		product += ((value1 & fractionMask) * (value2 & fractionMask) >> fractionShift) +
				((value1 & ~fractionMask) * (value2 & fractionMask) >> fractionShift) +
				((value1 & fractionMask) * (value2 & ~fractionMask) >> fractionShift);
		product <<= (FixedMath.twelvePlaces - fractionShift); // 返回格式为 20.12

		// 检测溢出
		if (product < 0) {
			// A negative result means the magnitude reached the sign bit; this is reported instead
			// of being returned as a wrapped value.
			throw new ArithmeticException("Overflow");
		}

		// 如果乘积不为负返回它
		if (!negative) {
			return product;
		} else {
			return -product;
		}
	}
}
