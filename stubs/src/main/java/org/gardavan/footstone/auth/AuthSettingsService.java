// Stand-in for the maker's org.gardavan.footstone AuthSettingsService (not published); the project calls no member.
package org.gardavan.footstone.auth;

public interface AuthSettingsService {
}
