/*
 * Single-method callback that receives two URL strings, the second named a fallback.
 */
package com.mivorio.dev378700.app462095;

interface RetryListener {
   void onRetry(String url, String fallbackUrl);
}
