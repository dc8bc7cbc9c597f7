// Stand-in for the WebView's renderer (Robolectric's WebView runs no script): runs one page's
// scripts in Node.js, in a browser-like vm context, for ShadowNodeWebView.
// Usage: node webview-host.js <page.html>
// stdout: "loaded" once the page's scripts have run; "notify <message>" for each
//         client.notifyWeb3Result(message).
// stdin:  one JSON-encoded script a line (the body of a javascript: URL), run in the page.
// It exits when its standard input closes.
const vm = require('vm');
const fs = require('fs');
const path = require('path');
const readline = require('readline');

const page = process.argv[2];
const html = fs.readFileSync(page, 'utf8');
const context = {
  console: {log: console.error, info: console.error, warn: console.error, error: console.error, debug: console.error},
  fetch, crypto: require('crypto').webcrypto, TextEncoder, TextDecoder,
  setTimeout, clearTimeout, setInterval, clearInterval,
  client: {notifyWeb3Result: message => process.stdout.write('notify ' + message + '\n')}
};
context.window = context;
context.self = context;
vm.createContext(context);

function run(code, name) {
  try {
    vm.runInContext(code, context, {filename: name});
  } catch (e) {
    console.error(name + ': ' + e);
  }
}

const scripts = /<script(?:\s+src="([^"]*)")?[^>]*>([\s\S]*?)<\/script>/g;
for (let m; (m = scripts.exec(html)) !== null;) {
  if (m[1]) {
    run(fs.readFileSync(path.join(path.dirname(page), m[1]), 'utf8'), m[1]);
  } else {
    run(m[2], page);
  }
}
process.stdout.write('loaded\n');

readline.createInterface({input: process.stdin})
  .on('line', line => run(JSON.parse(line), 'javascript:'))
  .on('close', () => process.exit(0));
