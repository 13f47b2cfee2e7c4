// Stand-in for Google's User Messaging Platform (not available here): consent is not required and no form is shown.
package com.google.android.ump;

public class FormError {}
