package com.tellelor.game;

/**
 * Bir promosyon kaydini temsil eder.
 */
public class PromotionRecord {
	public long startDate;
	public long endDate;
	public String method;
	public short rate;
	public long minAmt;
	public long maxAmt;

	/**
	 * Verilen zamanin bu promosyonun zaman araliginda olup olmadigini denetler.
	 * 
	 * @return Belirtilen zaman kendi baslangic ve bitis tarihleri arasinda yeralmaktaysa
	 */
	public boolean timeInRange(long value) {
		// Both ends of the range are inclusive.
		return value >= startDate && value <= endDate;
	}

	/**
	 * Verilen meblagin bu promosyonun para araliginda olup olmadigini denetler.
	 * 
	 * @return Belirtilen meblag kendi alt ve ust limitleri arasinda yer almaktaysa
	 */
	public boolean amountInRange(long value) {
		return value >= minAmt && value <= maxAmt;
	}

	/**
	 * Verilen odeme yontemiyle bu promosyonun uyumlu olup olmadigini denetler.
	 * 
	 * @return Belirtilen odeme yontemi bu promosyon icin gecerliyse
	 */
	public boolean methodAcceptable(String paymentMethod) {
		// A null, empty or "ALL" method (any case) matches every payment method. Any other value
		// needs an exact, case-sensitive match.
		return method == null || method.isEmpty() || method.equalsIgnoreCase("ALL") || method.equals(paymentMethod);
	}

	@Override
	public String toString() {
		// Amount limits are left out of this text.
		return startDate + "," + endDate + "," + method + "," + rate;
	}
}
