// Stand-in for the host platform's view renderer: what a view hands the host to show it.
package com.zenvotro.sharedlet;

public interface SharedletViewRenderer
{
}
